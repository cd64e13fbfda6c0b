/*
 * Wraps one search result's item list, which stays null until setNewsView is first called.
 */
package ae.gov.evtavik.vo;

import java.util.ArrayList;

public class SearchNewsResult {
	ArrayList<NewsViewVo> mNewsViewVos;

	public ArrayList<NewsViewVo> getNewsView() {
		return mNewsViewVos;
	}

	public void setNewsView(ArrayList<NewsViewVo> newsView) {
		mNewsViewVos = newsView;
	}
}

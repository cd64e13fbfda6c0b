/*
 * Holds one guideline's title and detail text.
 */
package ae.gov.evtavik.vo;

/**
 * One guideline: its title and its HTML detail.
 */
public class HelpVo {

	String HelpTitle, HelpDetail;

	/**
	 * Starting from empty strings means a guideline whose Title or Content never arrives reads as
	 * "" and not null.
	 */
	public HelpVo() {
		HelpTitle = "";
		HelpDetail = "";
	}

	public String getHelpTitle() {
		return HelpTitle;
	}

	public void setHelpTitle(String helpTitle) {
		HelpTitle = helpTitle;
	}

	public String getHelpDetail() {
		return HelpDetail;
	}

	public void setHelpDetail(String helpDetail) {
		HelpDetail = helpDetail;
	}
}

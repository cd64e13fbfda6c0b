/*
 * Fetches a news list from the web service, shows it, and opens NewsDetailsFragment for a tapped
 * item. onCreateView builds the list. If mSearchNewsResult is still null, it starts NewsCall;
 * otherwise it rebinds the result it already holds without going to the network. NewsCall shows a
 * blocking spinner and fetches the XML on a background thread. It parses the XML with
 * SearchNewsHandler into mSearchNewsResult, then on the main thread binds the first result or
 * shows a failure alert. The fragment and the task share mActivity, mWebService, mProgressDialog
 * and mSearchNewsResult.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyImageLoader;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;
import ae.gov.evtavik.handler.SearchNewsHandler;
import ae.gov.evtavik.vo.NewsViewVo;
import ae.gov.evtavik.vo.SearchNewsResult;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsFragment extends Fragment implements View.OnClickListener {

	ListView mListViewServices;

	ServicesAdapter mServicesAdapter;

	MainHomeActivity mActivity;

	FragmentManager fragmentManager;
	FragmentTransaction transaction;

	TrackYourRequestFragment mTrackYourRequestFragment;

	MyImageLoader mImageLoader;

	private ProgressDialog mProgressDialog;

	List<SearchNewsResult> mSearchNewsResult;

	private WebService mWebService;

	String mStringAlertTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mActivity is already set here, because onCreateView runs before onActivityCreated.
		mImageLoader = new MyImageLoader(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_services, container,
				false);

		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_news);
		mActivity.setTopTitle(mStringAlertTitle);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);

		mListViewServices = (ListView) view
				.findViewById(R.id.fragment_services_listview);
		// mServicesAdapter is null at this point, so the list stays empty until a result is bound
		// below or in NewsCall.
		mListViewServices.setAdapter(mServicesAdapter);
		mListViewServices.setCacheColorHint(Color.TRANSPARENT);
		mListViewServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment mFragment = new NewsDetailsFragment();

				// The item comes from the adapter's getItem, which is a NewsViewVo from the first
				// result's news list.
				NewsViewVo mNewsViewVo = (NewsViewVo) parent
						.getItemAtPosition(position);

				if (mFragment != null) {
					onClickButton(mFragment, mNewsViewVo);
				}
			}
		});

		mWebService = new WebService(getActivity());
		// A null result means no parse has completed for this fragment instance; a held result
		// survives view recreation and is reused.
		if (mSearchNewsResult == null) {
			if (mActivity.mAllMethods.check_Internet(mActivity)) {
				// The argument is not read by doInBackground.
				new NewsCall().execute("");
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_internet_notavailable),
						true);
			}
		} else {
			// Only the first SearchNewsResult is displayed; an empty list leaves the list view
			// empty.
			if (mSearchNewsResult.size() > 0) {
				mListViewServices.setAdapter(new ServicesAdapter(
						mSearchNewsResult.get(0)));
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	public void onClickButton(Fragment mFragment, NewsViewVo mNewsViewVo) {

		Bundle mBundle = new Bundle();

		mBundle.putString(getString(R.string.intent_news_title),
				mNewsViewVo.getTitle());
		mBundle.putString(getString(R.string.intent_news_date),
				mNewsViewVo.getNewsDate());
		mBundle.putString(getString(R.string.intent_news_details),
				mNewsViewVo.getContent());
		// Builds the full image URL by encoding spaces. For example, a path of "a b.jpg" becomes
		// mainURL + "/a%20b.jpg".
		mBundle.putString(getString(R.string.intent_news_image), WebService.mainURL
				+ "/" + mNewsViewVo.getMainImage().replace(" ", "%20"));

		mActivity.onReplaceFragment(mFragment, mBundle);

	}

	private class ServicesAdapter extends BaseAdapter {

		SearchNewsResult mNewsResult;

		LayoutInflater mInflater;

		public ServicesAdapter(SearchNewsResult mNewsResult) {
			this.mNewsResult = mNewsResult;
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mNewsResult.getNewsView().size();
		}

		@Override
		public Object getItem(int id) {
			return mNewsResult.getNewsView().get(id);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A new row is inflated on every call; convertView is not reused.
			view = mInflater.inflate(R.layout.row_news, parent, false);

			TextView mTextViewTitle = (TextView) view
					.findViewById(R.id.row_news_textview_text);
			mTextViewTitle.setText(mNewsResult.getNewsView().get(position)
					.getTitle());

			ImageView mImageView = (ImageView) view
					.findViewById(R.id.row_news_imageview_left);

			String imageURL = mNewsResult.getNewsView().get(position)
					.getMainImage().replace(" ", "%20");
			System.out.println("url . " + WebService.mainURL + "/" + imageURL);

			// A row with an empty image path skips loading, so its image view keeps whatever the
			// row layout gives it.
			if (imageURL.length() > 0) {

				mImageLoader.ExecuteLoading(WebService.mainURL + "/"
						+ imageURL, mImageView);
			}

			return view;
		}

	}

	public class NewsCall extends AsyncTask<String, String, Void> {

		boolean isNetError = false, isOtherError = false, isParseError = false;

		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {

			// Connectivity is checked again on the background thread, because it may have changed
			// since onCreateView.
			if (mActivity.mAllMethods.check_Internet(mActivity)) {
				response = mWebService.GetSearchNews("1",
						mActivity.mApplication.getLangCode(), "");

				// An empty response is treated as an error rather than parsed.
				if (!response.equalsIgnoreCase("")) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					try {
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// Do not resolve external entities from the response
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId,
									String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						SearchNewsHandler mSearchNewsHandler = new SearchNewsHandler();
						xr.setContentHandler(mSearchNewsHandler);

						// Because a character stream is set below, the parser reads characters
						// from the string, and the encoding set here is not used to decode bytes.
						InputSource inputSource = new InputSource();
						inputSource.setEncoding("UTF-8");

						inputSource.setCharacterStream(new StringReader(
								response));

						xr.parse(inputSource);
						// The field is assigned only after a full parse; any exception sets
						// isParseError and leaves the earlier value in place.
						mSearchNewsResult = mSearchNewsHandler.getResult();
					} catch (Exception e) {
						isParseError = true;
					}
				} else {
					isOtherError = true;
				}
			} else {
				isNetError = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void unused) {

			// The three error flags are not read here. Every failure on a first load leaves
			// mSearchNewsResult null and leads to the same alert.
			mProgressDialog.dismiss();
			if (mSearchNewsResult != null) {
				// A result that is non-null but empty shows neither a list nor an alert.
				if (mSearchNewsResult.size() > 0) {
					mListViewServices.setAdapter(new ServicesAdapter(
							mSearchNewsResult.get(0)));
				}
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.alert_sent_failed), false);
			}

		}
	}
}

/*
 * Shows the About Us page. On view creation it checks connectivity and either starts AboutUsCall
 * or shows a no-internet alert. AboutUsCall shows a non-cancelable spinner, fetches the "about.us"
 * content in the background with the app's language code, and parses the XML with
 * UniqueNameHandler. On the UI thread it then loads the content into the WebView, which stays
 * hidden until content arrives. onDestroy cancels the task and dismisses the dialog so neither
 * outlives the fragment.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;
import ae.gov.evtavik.handler.UniqueNameHandler;
import ae.gov.evtavik.vo.GetGenericContentByUniqueNameResult;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AboutUsFragment extends Fragment implements
		View.OnClickListener {
	ScrollView mRelativeLayout;
	ImageView mImageViewHeader;
	WebView mWebViewContent;
	String mStringAlertTitle;
	TextView mTextViewHeader;
	Button createNewFragment;
	private ProgressDialog mProgressDialog;
	MainHomeActivity mActivity;
	private WebService mWebService;
	AboutUsCall mAboutUsCall;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_aboutus, container, false);

		// Assumes the host is MainHomeActivity; any other host throws ClassCastException. The
		// title, icon and mAllMethods calls below all depend on it.
		mActivity = (MainHomeActivity) getActivity();

		mStringAlertTitle = getString(R.string.tab_aboutus);
		mActivity.setTopTitle(mStringAlertTitle);

		mActivity.visiblityTopIcon(View.VISIBLE);

		mActivity.visiblityTopHelpIcon(View.INVISIBLE);

		mWebViewContent = (WebView) v
				.findViewById(R.id.fragment_aboutus_textview_about);

		// Kept invisible so that no blank page shows before loading finishes or when loading
		// fails.
		mWebViewContent.setVisibility(View.INVISIBLE);

		mWebViewContent.getSettings().setBuiltInZoomControls(true);

		// Must be set before the task starts, because doInBackground calls through it.
		mWebService = new WebService(getActivity());
		if (mActivity.mAllMethods.check_Internet(mActivity)) {
			mAboutUsCall = new AboutUsCall();
			mAboutUsCall.execute("");
		} else {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_internet_notavailable), true);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onDestroy() {
		if (mAboutUsCall != null) {
			// cancel(true) interrupts the worker thread, and AsyncTask then skips onPostExecute,
			// so the views are not touched after destruction.
			mAboutUsCall.cancel(true);
		}
		if (mProgressDialog != null) {
			// Dismissing here keeps the dialog's window from outliving the activity.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	public class AboutUsCall extends AsyncTask<String, String, Void> {
		/**
		 * Each flag marks which failure path ended doInBackground. onPostExecute alerts only when
		 * mUniqueNameResult is null and one of them is set.
		 */
		boolean isNetError = false, isOtherError = false, isParseError = false;
		String response = "";
		List<GetGenericContentByUniqueNameResult> mUniqueNameResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Connectivity is checked again because it may have dropped since onCreateView.
			if (mActivity.mAllMethods.check_Internet(mActivity)) {

				// Blocking network call, run on the worker thread.
				response = mWebService.GetGenericContentByUniqueName("1",
						mActivity.mApplication.getLangCode(), "about.us");

				// An empty response counts as a failure and is not parsed.
				if (response.equalsIgnoreCase("")) {
					isOtherError = true;
					publishProgress("");
					return null;
				}

				// SAXPARSE SUCCESS PART

				SAXParserFactory spf = SAXParserFactory.newInstance();

				try {
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// do not resolve external entities; ignored where the parser lacks these features
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}
					UniqueNameHandler mUniqueNameHandler = new UniqueNameHandler();
					xr.setContentHandler(mUniqueNameHandler);
					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(response));
					xr.parse(inputSource);

					// Any parser exception skips this assignment and leaves the result null, which
					// sends onPostExecute to the failure alert.
					mUniqueNameResult = mUniqueNameHandler.getResult();

				} catch (Exception e) {
					isParseError = true;
					publishProgress("");
					return null;
				}

			}

			else {

				// With no network at run time, the result stays null and this flag triggers the
				// alert.
				isNetError = true;
			}
			publishProgress("");
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null result, from any error path, leaves the WebView hidden and tells of the failure.
			if (mUniqueNameResult != null) {
				// Each result replaces the page loaded by the one before, so only the last stays
				// shown. An empty list leaves the WebView hidden with no alert, because the list
				// is not null.
				for (int i = 0; i < mUniqueNameResult.size(); i++) {

					mWebViewContent.setVisibility(View.VISIBLE);

					String aboutContent = mUniqueNameResult.get(i)
							.getContent();

					// Prefixes the content with a body styled for black 12px Helvetica text; the
					// WebView itself is made transparent below.
					aboutContent = "<html><body style=\"color:black;font-family:Helvetica;font-size:12px;\"'background-color:transparent' >"
							+ aboutContent;

					mWebViewContent.setBackgroundColor(Color.TRANSPARENT);
					// The asset base URL lets relative links and images in the content resolve
					// against the app's assets folder.
					mWebViewContent.loadDataWithBaseURL(
							"file:///android_asset/", aboutContent,
							"text/html", "UTF-8", null);
				}

			} else if (isNetError || isOtherError || isParseError) {
				// Passes false as the last argument, where the no-internet alert in onCreateView
				// passes true.
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.alert_sent_failed), false);
			}
		}
	}
}

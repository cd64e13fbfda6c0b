/*
 * Shows one guideline's HTML body, taken from the fragment arguments, in a zoomable WebView with a
 * transparent background, and sets the screen title from the same arguments.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class GuidelineDetailFragment extends Fragment {

	MainHomeActivity mActivity;

	Bundle mBundle;
	WebView mWebViewContent;
	String mStringContent;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MainHomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aboutus, container,
				false);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);
		mWebViewContent = (WebView) view
				.findViewById(R.id.fragment_aboutus_textview_about);
		mWebViewContent.getSettings().setBuiltInZoomControls(true);
		setData();
		return view;
	}

	public void setData() {
		mBundle = this.getArguments();
		// Requires the caller to have set arguments holding the detail text under the
		// intent_guideline_detail key, as ListGuidelineFragment does.
		mStringContent = mBundle.getString(getString(R.string.intent_guideline_detail));

		// Prepends an html and body opening that styles the text black, 12px Helvetica.
		mStringContent = ""
				+ "<html><body style=\"color:black;"
				+ "font-family:Helvetica;"
				+ "font-size:12px;\""
				+ "'background-color:transparent' >" + mStringContent;
		mWebViewContent.setBackgroundColor(Color.TRANSPARENT);
		// The asset folder base URL lets relative references in the content resolve against
		// bundled app assets.
		mWebViewContent.loadDataWithBaseURL("file:///android_asset/",
				mStringContent, "text/html", "UTF-8", null);

		mActivity.setTopTitle(mBundle.getString(getString(R.string.intent_help_title)));
	}
}

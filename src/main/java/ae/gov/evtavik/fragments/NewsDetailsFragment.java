/*
 * Shows one news item whose title, date, HTML body and image URL arrive as fragment arguments,
 * under keys read from string resources. NewsFragment.onClickButton writes those same keys.
 * onCreateView finds the views and creates the image loader, then calls setData, which must run
 * after both because it writes into them. setData turns the timestamp into a readable date and
 * wraps the body in HTML for a WebView. It then starts loading the image.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyImageLoader;
import ae.gov.evtavik.R;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsDetailsFragment extends Fragment {

	ImageView mImageViewNews;
	TextView mTextViewNewsTitle, mTextViewNewsDate;
	WebView mWebViewNewsDetails;

	MainHomeActivity mActivity;

	String mStringNewsTitle, mStringNewsDate, mStringNewsDetails,
			mStringNewsImage;

	MyImageLoader mImageLoader;

	Bundle mBundle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The top title is set here, while onCreateView hides the top icons.
		mActivity = (MainHomeActivity) getActivity();
		mActivity.setTopTitle(R.string.title_news);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_news_details, container,
				false);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);

		mTextViewNewsTitle = (TextView) view
				.findViewById(R.id.fragment_news_details_textview_headline);

		mTextViewNewsDate = (TextView) view
				.findViewById(R.id.fragment_news_details_textview_date);

		mWebViewNewsDetails = (WebView) view
				.findViewById(R.id.fragment_news_details_webview);
		// Enables pinch zoom on the article body.
		mWebViewNewsDetails.getSettings().setBuiltInZoomControls(true);
		
		mImageViewNews = (ImageView) view
				.findViewById(R.id.fragment_news_details_image_0_0);

		mImageLoader = new MyImageLoader(mActivity);

		// Must stay after the view lookups and loader creation above, since setData uses all of
		// them.
		setData();

		return view;
	}

	public void setData() {
		// Without arguments this is null and the getString calls below throw NullPointerException.
		mBundle = getArguments();

		mStringNewsTitle = mBundle.getString(getString(R.string.intent_news_title));
		mStringNewsDate = mBundle.getString(getString(R.string.intent_news_date));
		mStringNewsDetails = mBundle
				.getString(getString(R.string.intent_news_details));
		mStringNewsImage = mBundle.getString(getString(R.string.intent_news_image));

		mTextViewNewsTitle.setText(mStringNewsTitle);

		mTextViewNewsDate.setText(setDateFormate(mStringNewsDate));

		// When isDeviceVersionHoneycombAbove returns true, the body becomes a full HTML document
		// with black 12px text and is drawn with a software layer; otherwise a shorter white-text
		// wrapper is used.
		if (mActivity.mAllMethods.isDeviceVersionHoneycombAbove()) {

			mStringNewsDetails = "<html><head>"
					+ "<style type=\"text/css\">body {color: black;"
					+ "font-size:12px;background: "
					+ "\"file:///android_res/drawable/back_image.png\"}"
					+ "</style></head>" + "<body>"

					+ mStringNewsDetails + "</body></html>";

			// The style in the HTML header styles the text in the webview

			mWebViewNewsDetails.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// A transparent background lets the fragment layout show behind the article text.
			mWebViewNewsDetails.setBackgroundColor(Color.TRANSPARENT);
			// The asset base URL lets relative references inside the HTML resolve against the
			// app's assets folder.
			mWebViewNewsDetails.loadDataWithBaseURL("file:///android_asset/",
					mStringNewsDetails, "text/html", "UTF-8", null);

		} else {
			mStringNewsDetails = "<html><body style=\"color:white;font-family:Helvetica;font-size:12px;\""
					+ "'background-color:transparent' >"
					+ mStringNewsDetails;

			mWebViewNewsDetails.setBackgroundColor(Color.TRANSPARENT);
			mWebViewNewsDetails.loadDataWithBaseURL("file:///android_asset/",
					mStringNewsDetails, "text/html", "UTF-8", null);

		}

		// The image URL is the full address that NewsFragment built from the web service base URL.
		mImageLoader.ExecuteLoading(mStringNewsImage, mImageViewNews);
	}

	public String setDateFormate(String strDate) {
		// Expects text in the form yyyy-MM-dd'T'HH:mm:ss and returns it as the full month name, a
		// two-digit day and a four-digit year. Locale.US keeps month names in English whatever the
		// device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.US);
		Date date = null;
		try {
			// Any exception while parsing is caught and printed, which leaves date null.
			date = sdf.parse(strDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Keep the original text when the date could not be parsed
		if (date == null) {
			return strDate;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy",
				Locale.US);
		return formatter.format(date);
	}
}

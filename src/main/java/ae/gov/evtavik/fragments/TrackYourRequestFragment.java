/*
 * Collects a request number plus either an email or a country code, area code and phone, prefilled
 * from the saved profile, then checks them and starts a background status lookup.
 * TrackYourRequestCall shows a blocking spinner, fetches the reply through WebService and feeds
 * the XML to ParseTrackYourRequest. The parser writes straight into this fragment's result fields
 * and raises isDataRecieved when a Status element appears. On the UI thread the task then either
 * bundles those fields for TrackResultFragment or shows a failure alert, so the fields are reset
 * before each lookup and read only after parsing ends.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TrackYourRequestFragment extends Fragment implements View.OnClickListener {
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	MainHomeActivity mActivity;
	private ProgressDialog mProgressDialog;
	MyApplication mMyApplication;
	SharedPreferences mSharedPreferences;
	String mStringAlertTitle;
	Bundle mBundle;
	String mStringEmail;
	String mStringPhone;
	String mStringAreaCode;
	String mStringCountryCode;
	String mStringRequestNumber;
	private WebService mWebService;
	ParseTrackYourRequest mParseTrackYourRequest;
	/**
	 * Cleared in onPreExecute, set by the parser on any Status start tag, and read in
	 * onPostExecute to choose between showing the result and showing the failure alert.
	 */
	boolean isDataRecieved = false;
	/**
	 * These result fields are filled by ParseTrackYourRequest on the background thread; only some
	 * of them are passed on in onClickButton.
	 */
	String mStringFeedbackSubject = "";
	String mStringProcessedDate = "";
	String mStringRejectionNote = "";
	String mStringReplyNote = "";
	String mStringStatus = "";
	String mStringStatusValue = "";
	String mStringSubmissionDate = "";
	String mStringTrackingNumber = "";
	String mStringType = "";
	String mStringTypeValue = "";
	String mStringWorkflowRejectionNote = "";
	TrackResultFragment mTrackResultFragment;
	TextView mButtonSubmit;
	EditText mEditTextRequestNumber;
	EditText mEditTextPhone;
	EditText mEditTextCountryCode;
	EditText mEditTextAreaCode;
	EditText mEditTextEmail;

	public TrackYourRequestFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The support library calls this after onCreateView, so the activity title is set once the
		// view exists.
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_track_your_req);
		mActivity.setTopTitle(mStringAlertTitle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_your_request,
				container, false);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);
		mMyApplication = (MyApplication) mActivity.getApplication();
		mSharedPreferences = mMyApplication.mSharedPreferences;

		// for hiding keyboard on touch
		mActivity.hideKeyboardOnTouch(view);
		mButtonSubmit = (TextView) view
				.findViewById(R.id.fragment_track_your_request_button_submit);
		mButtonSubmit.setOnClickListener(this);
		mEditTextEmail = (EditText) view
				.findViewById(R.id.fragment_track_your_request_edittext_email);

		mEditTextRequestNumber = (EditText) view
				.findViewById(R.id.fragment_track_your_request_edittext_req_number);
		mEditTextCountryCode = (EditText) view
				.findViewById(R.id.fragment_track_your_request_edittext_country_code);
		// This watcher uses mEditTextAreaCode, which is bound further down; that is fine because
		// it only runs on a text change, and the first change comes from setData after every field
		// is bound.
		mEditTextCountryCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final int textLength = mEditTextCountryCode.getText()
						.toString().trim().length();
				// Focus moves on once the trimmed code is three characters long; for example,
				// typing "971" sends the cursor to the area code.
				if (textLength >= 3) {
					mEditTextAreaCode.requestFocus();
				}
			}
		});
		mEditTextAreaCode = (EditText) view
				.findViewById(R.id.fragment_track_your_request_edittext_area_code);
		mEditTextAreaCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final int textLength = mEditTextAreaCode.getText().toString()
						.trim().length();
				// Two characters of area code, such as "50", move focus to the phone field.
				if (textLength >= 2) {
					mEditTextPhone.requestFocus();
				}
			}
		});
		mEditTextPhone = (EditText) view
				.findViewById(R.id.fragment_track_your_request_edittext_mobile);
		// This must follow every findViewById, since it calls setText on each field. A prefilled
		// country code of three or more characters also fires the watchers above, which move focus
		// on.
		setData();

		// The service is used only by TrackYourRequestCall, which cannot start until the submit
		// button is pressed.
		mWebService = new WebService(getActivity().getApplicationContext());
		return view;
	}

	/**
	 * A missing profile key yields an empty field. The request number is never prefilled and
	 * always has to be typed.
	 */
	public void setData() {
		mStringEmail = mSharedPreferences.getString(
				getString(R.string.pref_profile_email), "");
		mEditTextEmail.setText(mStringEmail);
		mStringPhone = mSharedPreferences.getString(
				getString(R.string.pref_profile_mobile), "");
		mStringCountryCode = mSharedPreferences.getString(
				getString(R.string.pref_profile_country), "");
		mStringAreaCode = mSharedPreferences.getString(
				getString(R.string.pref_profile_area), "");
		mEditTextPhone.setText(mStringPhone);
		mEditTextCountryCode.setText(mStringCountryCode);
		mEditTextAreaCode.setText(mStringAreaCode);
	}

	public void SubmitData() {
		mStringEmail = mEditTextEmail.getText().toString().trim();
		String requestNumber = mEditTextRequestNumber.getText().toString().trim();
		boolean isValidEmail = mActivity.mAllMethods.checkEmail(mStringEmail);
		mStringCountryCode = mEditTextCountryCode.getText().toString().trim();
		mStringAreaCode = mEditTextAreaCode.getText().toString().trim();
		mStringPhone = mEditTextPhone.getText().toString().trim();
		// Because && binds tighter than ||, this reads: request number present AND (valid email OR
		// country ≥3, area ≥2 and phone ≥7). For example, email "", country "971", area "50" and
		// phone "1234567" passes. An invalid email also passes if all three phone parts are long
		// enough.
		if (requestNumber.length() > 0
				&& (((mStringEmail.length() > 0) && isValidEmail) || (mStringCountryCode
						.length() >= 3) && (mStringAreaCode.length() >= 2)
						&& !(mStringPhone.length() < 7))) {
			mStringRequestNumber = requestNumber;
			// Connectivity is checked here and again inside doInBackground.
			if (mActivity.mAllMethods.check_Internet(mActivity)) {
				TrackYourRequestCall mTrackYourRequestCall = new TrackYourRequestCall(
						mStringRequestNumber, mStringCountryCode,
						mStringAreaCode, mStringPhone, mStringEmail);
				// The string argument is ignored; the task carries its inputs in its constructor.
				mTrackYourRequestCall.execute("");
			} else {
				mActivity.mAllMethods
						.alertDialogForValidation(
								mActivity,
								mStringAlertTitle,
								getString(R.string.validation_internet_notavailable),
								false);
			}
			// The keyboard is hidden whether the lookup started or the offline alert was shown.
			mActivity.hideKeyboard(mButtonSubmit);
		} else if (requestNumber.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_req_number), false);
			mEditTextRequestNumber.requestFocus();
		} else if (mStringEmail.length() == 0 && mStringCountryCode.length() == 0
				&& mStringAreaCode.length() == 0 && mStringPhone.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_email_mobile), false);
			mEditTextEmail.requestFocus();
		} else if (mStringEmail.length() > 0 && !isValidEmail) {
			mActivity.mAllMethods
					.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.validation_email_valid), false);
			mEditTextEmail.requestFocus();
		} else if (mStringCountryCode.length() < 3) {
			mActivity.mAllMethods
					.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.validation_country_code), false);
			mEditTextCountryCode.requestFocus();
		} else if (mStringAreaCode.length() < 2) {
			mActivity.mAllMethods
					.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.validation_area_code), false);
			mEditTextAreaCode.requestFocus();
		} else if (mStringPhone.length() < 7) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle, getString(R.string.validation_phone),
					false);
			mEditTextPhone.requestFocus();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.fragment_track_your_request_button_submit:
			SubmitData();
			break;
		default:
			break;
		}

	}

	/**
	 * The request number sent on is the one the user typed, not the parsed TrackingNumber. Six
	 * values go into the bundle, under keys taken from string resources.
	 */
	private void onClickButton(Fragment mFragment) {
		Bundle mBundle = new Bundle();
		mBundle.putString(getString(R.string.intent_track_req_id),
				mStringRequestNumber);
		mBundle.putString(getString(R.string.intent_track_subject),
				mStringFeedbackSubject);
		mBundle.putString(getString(R.string.intent_track_date),
				mStringProcessedDate);
		mBundle.putString(getString(R.string.intent_track_type), mStringType);
		mBundle.putString(getString(R.string.intent_track_desc), mStringReplyNote);
		mBundle.putString(getString(R.string.intent_track_status),
				mStringStatusValue);
		mActivity.onReplaceFragment(mFragment, mBundle);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// A single item with id 1, titled with the paste string, is added to whichever view opened
		// the menu.
		menu.add(0, 1, 0, getString(R.string.context_menu_paste));

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// The item is matched by its title text rather than by its id. The method returns true, so
		// the selection counts as handled.
		if (item.getTitle().equals(getString(R.string.context_menu_paste))) {

		}

		return true;
	}

	/**
	 * Copies the user's input at construction, so doInBackground never touches the EditTexts from
	 * the worker thread.
	 */
	public class TrackYourRequestCall extends
			AsyncTask<String, Void, Void> {
		String trackingNumber = "";
		String mobileCountryCode = "";
		String mobileAreaCode = "";
		String mobileNumber = "";
		String emailAddress = "";
		String response = "";

		public TrackYourRequestCall(String trackingNumber,
				String mobileCountryCode, String mobileAreaCode,
				String mobileNumber, String emailAddress) {

			this.trackingNumber = trackingNumber;
			this.mobileCountryCode = mobileCountryCode;
			this.mobileAreaCode = mobileAreaCode;
			this.mobileNumber = mobileNumber;
			this.emailAddress = emailAddress;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A non-cancelable dialog keeps the user from submitting again until onPostExecute
			// dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// Each lookup starts clear, so nothing of an earlier request is shown for this one.
			isDataRecieved = false;
			mStringFeedbackSubject = mStringProcessedDate = mStringType = mStringReplyNote = mStringStatusValue = "";
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// When offline at this point, nothing is fetched or parsed, isDataRecieved stays
				// false, and the failure alert follows.
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					response = mWebService.getTrackingGetRequestStatus(
							trackingNumber, mobileCountryCode, mobileAreaCode,
							mobileNumber, emailAddress);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// external entities are not resolved
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					mParseTrackYourRequest = new ParseTrackYourRequest();
					xr.setContentHandler(mParseTrackYourRequest);

					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(response));
					// Parsing runs synchronously on the worker thread; every handler callback has
					// finished before onPostExecute reads the fragment's fields.
					xr.parse(inputSource);
				}
			}

			catch (Exception e) {
				// Network and parse errors are printed and swallowed. Any fields already set stay
				// set, and isDataRecieved alone decides the outcome.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// Success depends only on a Status element having appeared, not on its text or on any
			// other field.
			if (isDataRecieved) {

				mTrackResultFragment = new TrackResultFragment();
				onClickButton(mTrackResultFragment);
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.alert_sent_failed), false);
			}

		}

	}

	/**
	 * Remembers the name of the last start tag and gathers its text, copying the value into the
	 * matching fragment field.
	 */
	public class ParseTrackYourRequest extends DefaultHandler {

		public Context mContext;

		String currentValue = "";

		String currentTag = "";

		Boolean currentElement = false;

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {

			// Resetting here keeps one element's text from being added to the next.
			currentValue = "";
			currentElement = true;
			currentTag = localName;
			if(currentTag.equalsIgnoreCase("Status")){
				isDataRecieved = true;
			}
		}

		@Override
		public void endElement(String uri, String localName,
				String qName) throws SAXException {

			// Only the flag is cleared; currentTag keeps the old name, so characters after a
			// closing tag append nothing but assign the same value again. For example, with
			// <Type>Feedback</Type> followed by a newline, mStringType stays "Feedback".
			currentElement = false;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (currentElement) {
				// SAX may deliver one element's text in several chunks, so the text is added to,
				// not replaced.
				currentValue = currentValue + new String(ch, start, length);
			}
			// Tags are matched by whole name, ignoring case, so "Status" and "StatusValue" stay
			// distinct; unknown tags are ignored.
			if (currentTag.equalsIgnoreCase("FeedbackSubject")) {
				mStringFeedbackSubject = currentValue;
			} else if (currentTag.equalsIgnoreCase("ProcessedDate")) {
				mStringProcessedDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("RejectionNote")) {
				mStringRejectionNote = currentValue;
			} else if (currentTag.equalsIgnoreCase("ReplyNote")) {
				mStringReplyNote = currentValue;
			} else if (currentTag.equalsIgnoreCase("Status")) {
				mStringStatus = currentValue;
			} else if (currentTag.equalsIgnoreCase("StatusValue")) {
				mStringStatusValue = currentValue;
			} else if (currentTag.equalsIgnoreCase("SubmissionDate")) {
				mStringSubmissionDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("TrackingNumber")) {
				mStringTrackingNumber = currentValue;
			} else if (currentTag.equalsIgnoreCase("Type")) {
				mStringType = currentValue;
			} else if (currentTag.equalsIgnoreCase("TypeValue")) {
				mStringTypeValue = currentValue;
			} else if (currentTag.equalsIgnoreCase("WorkflowRejectionNote")) {
				mStringWorkflowRejectionNote = currentValue;
			}

		}

	}

}

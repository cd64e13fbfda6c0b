/*
 * Looks up a lost request tracking number. The user gives an e-mail address or a three-part mobile
 * number, plus a request type, and the fragment asks a web service to resend the number to that
 * contact. The form is prefilled from saved profile preferences. On submit, SubmitData validates
 * the input and starts a GetYourRequestCall, which shows a blocking progress dialog, calls the
 * service off the UI thread and feeds the XML reply to ParseTrackYourRequest. The parser writes
 * into this fragment's isDataRecieved and mStringRecoverTrackingNumberResult fields. onPostExecute
 * then reads them to show either a success dialog that returns home or a failure alert.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GetYourRequestFragment extends Fragment implements
		View.OnClickListener {

	MainHomeActivity mActivity;
	TextView mButtonGetRequest;
	TextView mButtonTrackRequest;
	EditText mEditTextEmail;
	EditText mEditTextCountryCode;
	EditText mEditTextAreaCode;
	EditText mEditTextPhone;
	Spinner mSpinnerRequestType;
	TextView mTextViewNumber;
	TextView mTextViewNumberHeader;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	TrackYourRequestFragment mTrackYourRequestFragment;
	ParseTrackYourRequest mParseTrackYourRequest;
	/**
	 * Set only by the parser when a RecoverTrackingNumberResponse element appears, and cleared
	 * before each call.
	 */
	boolean isDataRecieved = false;
	String mStringEmail;
	String mStringCountryCode;
	String mStringAreaCode;
	String mStringPhone;
	String mRequestType;
	MyApplication mMyApplication;
	SharedPreferences mSharedPreferences;
	String mStringAlertTitle;
	String mStringRecoverTrackingNumberResult = "";
	boolean isViaMobile = true;
	private ProgressDialog mProgressDialog;
	private WebService mWebService;

	/**
	 * Service-side request type names, indexed by spinner position minus one. Position 0 is
	 * rejected by SubmitData, so selecting position 2 sends "Public_Message_Suggestion".
	 */
	String[] listTypeOfRequest = new String[] {
			"Public_Message_Complaint", "Public_Message_Suggestion",
			"Public_Message_Inquiry", "Public_Message_FollowUp" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the title set here is applied once the view already
		// exists.
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_get_your_req);
		mActivity.setTopTitle(mStringAlertTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_get_request_number,
				container, false);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);
		mMyApplication = (MyApplication) mActivity.getApplication();
		mSharedPreferences = mMyApplication.mSharedPreferences;
		mActivity.hideKeyboardOnTouch(view);
		mButtonGetRequest = (TextView) view
				.findViewById(R.id.fragment_get_request_number_button_submit);
		mButtonGetRequest.setOnClickListener(this);
		mButtonTrackRequest = (TextView) view
				.findViewById(R.id.fragment_get_request_number_button_track_your_req);
		mButtonTrackRequest.setOnClickListener(this);
		mEditTextEmail = (EditText) view
				.findViewById(R.id.fragment_get_request_number_edittext_email);
		mEditTextCountryCode = (EditText) view
				.findViewById(R.id.fragment_get_request_number_edittext_country_code);
		// Moves focus to the area code field once the trimmed country code reaches three
		// characters, the same minimum that SubmitData demands.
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
				if (mEditTextCountryCode.getText().toString().trim().length() >= 3) {
					mEditTextAreaCode.requestFocus();
				}
			}
		});
		mEditTextAreaCode = (EditText) view
				.findViewById(R.id.fragment_get_request_number_edittext_area_code);
		// Moves focus to the phone field once the trimmed area code reaches two characters,
		// matching the SubmitData minimum.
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
				if (mEditTextAreaCode.getText().toString().trim().length() >= 2) {
					mEditTextPhone.requestFocus();
				}
			}
		});
		mEditTextPhone = (EditText) view
				.findViewById(R.id.fragment_get_request_number_edittext_mobile);
		mSpinnerRequestType = (Spinner) view
				.findViewById(R.id.fragment_get_request_number_spinner_req_type);

		mActivity.mAllMethods.setSpinnerAdapter(mActivity,
				mSpinnerRequestType, R.array.list_track_req_type);

		mTextViewNumber = (TextView) view
				.findViewById(R.id.fragment_get_request_number_textview_req_number_value);

		mTextViewNumberHeader = (TextView) view
				.findViewById(R.id.fragment_get_request_number_textview_your_req_number);

		// The request number, its header and the track button start hidden.
		mTextViewNumber.setVisibility(View.GONE);
		mTextViewNumberHeader.setVisibility(View.GONE);
		mButtonTrackRequest.setVisibility(View.GONE);

		// Must run after every field is found. Setting the prefilled country and area codes fires
		// the text watchers above, which may move focus on to the phone field.
		setData();
		// Built from the application context, so the service object does not hold the activity.
		mWebService = new WebService(getActivity().getApplicationContext());
		return view;
	}

	/**
	 * Fills the form from saved profile values, each defaulting to an empty string when absent.
	 * SubmitData reads the fields again, so these cached strings are overwritten on submit.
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

	/**
	 * Passes when a real request type is picked and either a valid non-empty e-mail or a full
	 * mobile number is given: country code at least 3, area code at least 2 and phone at least 7
	 * characters, all trimmed. On failure the else-if chain reports only the first broken rule:
	 * missing type, all fields empty, bad e-mail, then short country code, area code or phone.
	 * Example: an empty e-mail with "971", "50", "123456" fails the phone rule because 6 < 7.
	 */
	public void SubmitData() {
		mStringEmail = mEditTextEmail.getText().toString().trim();
		boolean isEmailValid = mActivity.mAllMethods.checkEmail(mStringEmail);
		mStringCountryCode = mEditTextCountryCode.getText().toString().trim();
		mStringAreaCode = mEditTextAreaCode.getText().toString().trim();
		mStringPhone = mEditTextPhone.getText().toString().trim();

		if ((((mStringEmail.length() > 0) && isEmailValid) || (mStringCountryCode
				.length() >= 3 && mStringAreaCode.length() >= 2 && mStringPhone
				.length() >= 7))
				&& mSpinnerRequestType.getSelectedItemPosition() > 0) {

			// The number is sent by e-mail whenever an address was entered
			isViaMobile = mStringEmail.length() == 0;

			if (mActivity.mAllMethods.check_Internet(mActivity)) {
				// Position minus one picks the service name, so position 1 sends
				// "Public_Message_Complaint". E-mail and phone parts are both sent even when only
				// one of them passed validation.
				GetYourRequestCall mGetYourRequestCall = new GetYourRequestCall(
						listTypeOfRequest[mSpinnerRequestType
								.getSelectedItemPosition() - 1],
						mStringCountryCode, mStringAreaCode, mStringPhone,
						mStringEmail);
				// The string argument is not read by doInBackground.
				mGetYourRequestCall.execute("");
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_internet_notavailable),
						false);
			}
			// Runs whether or not the call was started.
			mActivity.hideKeyboard(mButtonGetRequest);

		} else if (mSpinnerRequestType.getSelectedItemPosition() == 0) {
			mActivity
					.mAllMethods
					.alertDialogForValidation(
							mActivity,
							mStringAlertTitle,
							getString(R.string.validation_submission_subject_req_type),
							false);

		} else if (mStringEmail.length() == 0 && mStringCountryCode.length() == 0 && mStringAreaCode.length() == 0 && mStringPhone.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_email_mobile), false);
			mEditTextEmail.requestFocus();
		} else if ((mStringEmail.length() > 0) && !isEmailValid) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_email_valid), false);
			mEditTextEmail.requestFocus();
		} else if (mStringCountryCode.length() < 3) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_country_code), false);
			mEditTextCountryCode.requestFocus();
		} else if (mStringAreaCode.length() < 2) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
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
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.fragment_get_request_number_button_submit:
			SubmitData();
			break;

		case R.id.fragment_get_request_number_button_track_your_req:
			mTrackYourRequestFragment = new TrackYourRequestFragment();
			onClickButton(mTrackYourRequestFragment);
			break;

		default:
			break;
		}
	}

	/**
	 * Hands the displayed request number to the next fragment under the intent_req_number key,
	 * then lets the activity swap fragments.
	 */
	private void onClickButton(Fragment mFragment) {
		Bundle mBundle = new Bundle();
		mBundle.putString(getString(R.string.intent_req_number),
				mTextViewNumber.getText().toString().trim());
		mActivity.onReplaceFragment(mFragment, mBundle);
	}

	/**
	 * Keeps its own copies of the request values, so later edits to the form do not affect a call
	 * already running. response holds the raw reply text.
	 */
	public class GetYourRequestCall extends AsyncTask<String, Void, Void> {

		String trackingType = "";
		String mobileCountryCode = "";
		String mobileAreaCode = "";
		String mobileNumber = "";
		String emailAddress = "";
		String response = "";

		public GetYourRequestCall(String trackingType, String mobileCountryCode,
				String mobileAreaCode, String mobileNumber,
				String emailAddress) {
			this.trackingType = trackingType;
			this.mobileCountryCode = mobileCountryCode;
			this.mobileAreaCode = mobileAreaCode;
			this.mobileNumber = mobileNumber;
			this.emailAddress = emailAddress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored on the fragment so onPostExecute can dismiss it. Because it is not
			// cancelable, the user waits until the call ends.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// Resetting here on the UI thread, before the background work starts, stops a failed
			// call from reusing an earlier success.
			isDataRecieved = false;
			mStringRecoverTrackingNumberResult = "";
		}

		@Override
		protected Void doInBackground(String... params) {
			// Any network or parsing exception is only printed. The outcome then rests on whatever
			// flags the parser had set in this call.
			try {
				response = mWebService.getTrackingRecoverTrackingNumber(
						trackingType, mobileCountryCode, mobileAreaCode,
						mobileNumber, emailAddress);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// A fresh handler is created for each call, and it writes straight into the
				// enclosing fragment's result fields.
				mParseTrackYourRequest = new ParseTrackYourRequest();
				xr.setContentHandler(mParseTrackYourRequest);
				InputSource inputSource = new InputSource();
				inputSource.setEncoding("UTF-8");
				inputSource.setCharacterStream(new StringReader(response));
				xr.parse(inputSource);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			mProgressDialog.dismiss();
			// Success needs both the response element to have been seen and the result text to
			// equal "true", ignoring case. For example, "True" succeeds, while "false" or a
			// missing result element shows the failure alert.
			if (isDataRecieved
					&& mStringRecoverTrackingNumberResult
							.equalsIgnoreCase("true")) {
				String strMessage;
				// isViaMobile was set in SubmitData: true only when no e-mail was entered.
				if (isViaMobile){
					strMessage = getString(R.string.alert_track_success_mobile);
				}
				else{
					strMessage = getString(R.string.alert_track_success);
				}
				new AlertDialog.Builder(mActivity)
						.setTitle(mStringAlertTitle)
						.setMessage(strMessage)
						.setNegativeButton(
								mActivity.getResources().getString(
										R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Dismissing the success dialog leaves this screen and
										// returns to home.
										mActivity.onBackToHome();
									}
								}).show();
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.alert_track_failed), false);
			}
		}

	}

	/**
	 * SAX handler that remembers the latest element's local name and gathers its text.
	 */
	public class ParseTrackYourRequest extends DefaultHandler {
		public Context mContext;
		Boolean currentElement = false;
		String currentValue = "";
		String currentTag = "";

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Text is collected per element, so each start tag clears what was gathered for the
			// previous one.
			currentValue = "";
			currentElement = true;
			currentTag = localName;
			// Compared without regard to case; seeing this element at all is what marks a reply as
			// received.
			if (currentTag.equalsIgnoreCase("RecoverTrackingNumberResponse")) {
				isDataRecieved = true;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentElement = false;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The parser may deliver one element's text in several chunks, so chunks are appended
			// rather than replacing each other.
			if (currentElement) {
				currentValue = currentValue
						+ new String(ch, start, length);
			}

			// Overwritten after every chunk with the text gathered so far, so once the element
			// ends it holds the full text of RecoverTrackingNumberResult.
			if (currentTag.equalsIgnoreCase("RecoverTrackingNumberResult")) {
				mStringRecoverTrackingNumberResult = currentValue;
			}
		}
	}
}

/*
 * Runs a suggestion form: it prefills contact fields from stored profile preferences, validates
 * the input and sends it through the web service in background tasks. On creation it fetches the
 * submission types, and ParseFeedbackType fills two parallel lists (titles and unique names) that
 * both start with a placeholder, so spinner positions index them directly. On submit, language
 * code "1" sends at once; any other code first fetches the English title for the chosen type,
 * which overwrites mStringSubmissionType, and then chains to the submission call. The parsers,
 * running in doInBackground, write shared fields (isDataRecieved, result strings, lists) that
 * onPostExecute reads on the main thread to pick the dialog or adapter to show.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles both form buttons through its own onClick, keyed by view id.
 */
public class SuggestionsFragment extends Fragment implements View.OnClickListener {

	// Variables
	EditText mEditTextName, mEditTextEmail, mEditTextNumber, mEditTextCountryCode, mEditTextAreaCode, mEditTextNotes;
	Spinner mSpinnerSuggestionType, mSpinnerSuggestionSubject, mSpinnerEmirate, mSpinnerSuggestionSubSubject;
	TextView mButtonSubmit, mButtonReset;
	/**
	 * Form values: setData fills them from preferences, SubmitData overwrites them with trimmed
	 * field text, and the background submission reads them as they stand when it runs.
	 */
	String mStringName, mStringEmail, mStringNumber, mStringCountryCode, mStringAreaCode, mStringNotes, mStringSubmissionType,
			mStringSubmissionSubject, mStringEmirate;
	// Sending Feedback
	private WebService mWebService;
	/**
	 * Holds only the most recently started task; each call creates a new instance, since an
	 * AsyncTask can be executed once.
	 */
	SendFeedbackCall mSendFeedbackCall;
	ParseFeedbackType mParseFeedbackType;
	MainHomeActivity mActivity;
	ProgressDialog mProgressDialog;
	/**
	 * Cleared in onPreExecute and set to true by a parser when it meets a recognised result
	 * element, so it tells onPostExecute whether the last response carried usable data.
	 */
	boolean isDataRecieved = false;
	/**
	 * Filled by ParseFeedbackRequest from the IsSuccess and TrackingNumber elements of the
	 * submission response.
	 */
	String mStringFeedbackResult = "", mStringTrackingNumber = "";
	/**
	 * Parallel lists kept in step by index, each with a placeholder at 0; spinner position 2 reads
	 * the second returned type from both lists.
	 */
	ArrayList<String> mListSubmissionType, mListSubmissionUniqueName;
	/**
	 * Operation keys passed as the AsyncTask parameter and compared case-insensitively to choose
	 * the request, the parser branch and the post-execute action.
	 */
	String mWSGetFeedbackType = "WSGetFeedbackType", mWSSendSubmission = "WSSendSubmission",
			mWSGetEnglishName = "WSGetEnglishName";
	/**
	 * mCurrentWS is written in doInBackground and read by ParseFeedbackType.endElement and
	 * onPostExecute, so it must be set before parsing starts.
	 */
	String mCurrentWS, mStringAlertTitle;
	MyApplication mMyApplication;
	SharedPreferences mSharedPreferences;
	// Parsing
	ParseFeedbackRequest mParseFeedbackRequest;
	ScrollView parentLayout;
	/**
	 * Indexed by emirate spinner position minus one, because position 0 is the placeholder:
	 * position 2 gives index 1, "Dubai".
	 */
	String[] listEmirates = { "AbuDhabi", "Dubai", "Sharjah", "Ajman", "UmmAlQuwain", "RasAlKhaimah", "Fujairah" };
	// Prevent Clicks
	protected Handler mClickHandler;
	/**
	 * Milliseconds the submit button stays unclickable after a tap.
	 */
	protected static final int DELAY_TIME = 500;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so parentLayout is already bound when the optional "color"
		// argument is applied to it.
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			parentLayout.setBackgroundColor(bundle.getInt("color"));
		}
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_suggestions);
		mActivity.setTopTitle(mStringAlertTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);

		mActivity = (MainHomeActivity) getActivity();
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);
		mMyApplication = (MyApplication) mActivity.getApplication();
		mSharedPreferences = mMyApplication.mSharedPreferences;
		mActivity.hideKeyboardOnTouch(rootView);

		// Re-enables submit when the delayed message from onClick arrives; the message's what
		// value is not inspected.
		mClickHandler = new Handler() {
			public void handleMessage(Message msg) {
				mButtonSubmit.setClickable(true);
				super.handleMessage(msg);
			}
		};
		
		parentLayout = (ScrollView)rootView.findViewById(R.id.fragment_root);
		mSpinnerSuggestionType = (Spinner) rootView.findViewById(R.id.fragment_suggestions_spinner_type);
		mSpinnerSuggestionSubject = (Spinner) rootView.findViewById(R.id.fragment_suggestions_spinner_subject);
		
		// Swaps the sub-subject list to match the chosen subject: positions 1 to 4 each have their
		// own array, and any other position, the placeholder or 5, gets the default array.
		mSpinnerSuggestionSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 1) {
					mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubSubject,
							R.array.list_suggestion_sub_subject_1);
				} else if (position == 2) {
					mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubSubject,
							R.array.list_suggestion_sub_subject_2);
				} else if (position == 3) {
					mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubSubject,
							R.array.list_suggestion_sub_subject_3);
				} else if (position == 4) {
					mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubSubject,
							R.array.list_suggestion_sub_subject_4);
				} else {
					mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubSubject,
							R.array.list_suggestion_sub_subject);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSpinnerSuggestionSubSubject = (Spinner) rootView.findViewById(R.id.fragment_suggestions_spinner_sub_subject);
		mSpinnerEmirate = (Spinner) rootView.findViewById(R.id.fragment_suggestions_spinner_emirate);
		mEditTextName = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_name);
		mActivity.mAllMethods.onlyNameFilter(mEditTextName);
		mEditTextEmail = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_email);
		mEditTextNumber = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_mobile);
		mEditTextCountryCode = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_country_code);
		// Moves focus to the area code once three characters are typed, the same minimum
		// SubmitData requires for the country code.
		mEditTextCountryCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (mEditTextCountryCode.getText().toString().trim().length() >= 3) {
					mEditTextAreaCode.requestFocus();
				}
			}
		});
		mEditTextAreaCode = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_area_code);
		// Moves focus to the number once two characters are typed, matching the area-code minimum
		// in SubmitData.
		mEditTextAreaCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (mEditTextAreaCode.getText().toString().trim().length() >= 2) {
					mEditTextNumber.requestFocus();
				}
			}
		});
		mEditTextNotes = (EditText) rootView.findViewById(R.id.fragment_suggestions_edittext_notes);
		mButtonSubmit = (TextView) rootView.findViewById(R.id.fragment_suggestions_button_submit);
		mButtonSubmit.setOnClickListener(this);
		mButtonReset = (TextView) rootView.findViewById(R.id.fragment_suggestions_button_reset);
		mButtonReset.setOnClickListener(this);

		// Send Feedback
		mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerSuggestionSubject, R.array.list_suggestion_subject);
		mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerEmirate, R.array.list_emirate);
		setData();

		// Send Feed Back
		mWebService = new WebService(getActivity().getApplicationContext());
		if (mActivity.mAllMethods.check_Internet(mActivity)) {
			mSendFeedbackCall = new SendFeedbackCall();
			mSendFeedbackCall.execute(mWSGetFeedbackType);
		} else {
			mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
					getString(R.string.validation_internet_notavailable), true);
		}
		return rootView;
	}

	/**
	 * Prefills from the profile preferences, each defaulting to an empty string; notes and the two
	 * submission spinners are left alone.
	 */
	public void setData() {
		mStringName = mSharedPreferences.getString(getString(R.string.pref_profile_name), "");
		mStringEmail = mSharedPreferences.getString(getString(R.string.pref_profile_email), "");
		mStringNumber = mSharedPreferences.getString(getString(R.string.pref_profile_mobile), "");
		mStringCountryCode = mSharedPreferences.getString(getString(R.string.pref_profile_country), "");
		mStringAreaCode = mSharedPreferences.getString(getString(R.string.pref_profile_area), "");
		mStringEmirate = mSharedPreferences.getString(getString(R.string.pref_profile_emirate), "");
		// The emirate is stored as a spinner index in text form, so it goes through
		// Integer.parseInt; a non-numeric value would throw NumberFormatException here.
		if (!mStringEmirate.equalsIgnoreCase("")) {
			mSpinnerEmirate.setSelection(Integer.parseInt(mStringEmirate));
		} else {
			mSpinnerEmirate.setSelection(0);
		}
		mEditTextName.setText(mStringName);
		mEditTextEmail.setText(mStringEmail);
		mEditTextNumber.setText(mStringNumber);
		mEditTextCountryCode.setText(mStringCountryCode);
		mEditTextAreaCode.setText(mStringAreaCode);
	}

	/**
	 * Reads and trims every field, then sends only if every rule holds: non-empty name, notes and
	 * valid email, country code of at least 3, area code of at least 2, number of at least 7
	 * characters, and non-placeholder type, subject and emirate.
	 */
	public void SubmitData() {
		mStringName = mEditTextName.getText().toString().trim();
		mStringEmail = mEditTextEmail.getText().toString().trim();
		mStringNumber = mEditTextNumber.getText().toString().trim();
		mStringCountryCode = mEditTextCountryCode.getText().toString().trim();
		mStringAreaCode = mEditTextAreaCode.getText().toString().trim();
		mStringNotes = mEditTextNotes.getText().toString().trim();
		boolean isEmailValid = mActivity.mAllMethods.checkEmail(mStringEmail);

		if (mStringName.length() > 0 && mStringEmail.length() > 0 && mStringNumber.length() >= 7 && isEmailValid == true
				&& mStringNotes.length() > 0 && mStringAreaCode.length() >= 2 && mStringCountryCode.length() >= 3
				&& mSpinnerSuggestionType.getSelectedItemPosition() > 0
				&& mSpinnerSuggestionSubject.getSelectedItemPosition() > 0 && mSpinnerEmirate.getSelectedItemPosition() > 0) {
			// The title at the type spinner's position; index 0 is the placeholder, which the
			// check above already excludes.
			mStringSubmissionType = mListSubmissionType.get(mSpinnerSuggestionType.getSelectedItemPosition());
			// Subject positions 1 to 5 map to fixed server keys; position 0 never reaches here.
			if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 1) {
				mStringSubmissionSubject = "End_Of_Service_Benefit";
			} else if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 2) {
				mStringSubmissionSubject = "Retirement";
			} else if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 3) {
				mStringSubmissionSubject = "Previous_Service";
			} else if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 4) {
				mStringSubmissionSubject = "Registration";
			} else if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 5) {
				mStringSubmissionSubject = "Others";
			}
			mStringEmirate = listEmirates[mSpinnerEmirate.getSelectedItemPosition() - 1];

			// With language code "1" the displayed title is sent as is; otherwise the English-name
			// call runs first and onPostExecute starts the submission after ParseFeedbackType
			// replaces mStringSubmissionType.
			if (mActivity.mApplication.getLangCode().equalsIgnoreCase("1")) {
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					mSendFeedbackCall = new SendFeedbackCall();
					mSendFeedbackCall.execute(mWSSendSubmission);
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.validation_internet_notavailable), false);
				}
			} else {
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					mSendFeedbackCall = new SendFeedbackCall();
					mSendFeedbackCall.execute(mWSGetEnglishName);
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.validation_internet_notavailable), false);
				}
			}
			mActivity.hideKeyboard(mButtonSubmit);
		} else {
			// Only the first failing rule is reported, in this order: with an empty name and a bad
			// email, only the name alert appears and focus goes to the name field.
			if (mSpinnerSuggestionType.getSelectedItemPosition() <= 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_submission_type), false);
			} else if (mSpinnerSuggestionSubject.getSelectedItemPosition() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_submission_subject), false);
			} else if (mStringName.length() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_name),
						false);
				mEditTextName.requestFocus();
			} else if (mStringEmail.length() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_email),
						false);
				mEditTextEmail.requestFocus();
			} else if (isEmailValid == false) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_email_valid), false);
				mEditTextEmail.requestFocus();
			} else if (mStringCountryCode.length() < 3) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_country_code), false);
				mEditTextCountryCode.requestFocus();
			} else if (mStringAreaCode.length() < 2) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_area_code), false);
				mEditTextAreaCode.requestFocus();
			} else if (mStringNumber.length() < 7) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_phone),
						false);
				mEditTextNumber.requestFocus();
			} else if (mSpinnerEmirate.getSelectedItemPosition() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_emirate), false);
			} else if (mStringNotes.length() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_notes),
						false);
				mEditTextNotes.requestFocus();
			}
		}
	}

	/**
	 * Clears the notes and the type and subject choices, then setData restores the name, email,
	 * phone fields and emirate from the profile, discarding any edits to them.
	 */
	public void resetData() {
		mEditTextNotes.setText("");
		mSpinnerSuggestionSubject.setSelection(0);
		mSpinnerSuggestionType.setSelection(0);
		setData();
	}
	
	/**
	 * Builds an adapter from a string-array resource and uses the platform simple item layout for
	 * both the closed spinner and its drop-down.
	 */
	public void setSpinnerAdapter(Spinner mSpinner, int mArrayId) {
		ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(mActivity, mArrayId,
				android.R.layout.simple_spinner_item);
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		mSpinner.setAdapter(mSpinnerAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fragment_suggestions_button_submit:
			SubmitData();
			/* Prevent Clicks */
			v.setClickable(false);
			mClickHandler.sendEmptyMessageDelayed(id, DELAY_TIME);
			break;

		case R.id.fragment_suggestions_button_reset:
			resetData();
			break;
		}
	}

	/**
	 * Runs one web operation chosen by params[0]: onPreExecute and onPostExecute run on the main
	 * thread for the dialog and results, while doInBackground does the request and the SAX
	 * parsing.
	 */
	public class SendFeedbackCall extends AsyncTask<String, Void, Void> {
		private String response = "";

		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before every call so a flag left from an earlier response cannot mark this one
			// as received.
			isDataRecieved = false;
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the form cannot be touched until onPostExecute dismisses the
			// dialog.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			mCurrentWS = params[0];
			// The type-list and English-name requests both return generic content, so they share
			// ParseFeedbackType, which branches on mCurrentWS.
			if (mCurrentWS.equalsIgnoreCase(mWSGetFeedbackType) || mCurrentWS.equalsIgnoreCase(mWSGetEnglishName)) {
				try {
					if (mCurrentWS.equalsIgnoreCase(mWSGetFeedbackType)) {
						response = mWebService.GetGenericContentByCategoryUniqueName("1", mActivity.mApplication.getLangCode(),
								"submission_type");
					} else {
						// Fetches the entry whose unique name sits at the type spinner's position,
						// the same index as its displayed title.
						response = mWebService.GetGenericContentByUniqueName("1", "1",
								mListSubmissionUniqueName.get(mSpinnerSuggestionType.getSelectedItemPosition()));
					}
					System.out.println("data: " + response);

					// Feedback Response
					SAXParserFactory mSPFFeedback = SAXParserFactory.newInstance();
					SAXParser mSaxParserFeedback = mSPFFeedback.newSAXParser();
					XMLReader mXRFeeback = mSaxParserFeedback.getXMLReader();
					mParseFeedbackType = new ParseFeedbackType();
					mXRFeeback.setContentHandler(mParseFeedbackType);
					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(response));
					mXRFeeback.parse(inputSource);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mCurrentWS.equalsIgnoreCase(mWSSendSubmission)) {
				// Sends the collected form values; the empty strings and empty array fill
				// parameters this form does not use.
				response = mWebService.getFeedbackSubmitFeedback(mStringSubmissionType, mStringName, mStringEmail, mStringEmirate,
						"", mStringCountryCode, mStringAreaCode, mStringNumber, "", "", "", "", "", "", "", mStringNotes, "",
						mStringSubmissionSubject, new String[0], "", "", "", "", "");
				try {
					System.out.println("data: " + response);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Any parse failure is swallowed, which leaves isDataRecieved false and leads
					// onPostExecute to the failure alert.
					mParseFeedbackRequest = new ParseFeedbackRequest();
					xr.setContentHandler(mParseFeedbackRequest);
					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(response));
					xr.parse(inputSource);

				} catch (Exception e) {
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			// Dismissed first, because every branch below either shows another dialog or starts a
			// new task with its own.
			mProgressDialog.dismiss();
			if (mCurrentWS.equalsIgnoreCase(mWSSendSubmission)) {
				// Success needs both the SubmitFeedbackResult element and IsSuccess text equal to
				// "true" in any case; OK closes the fragment, while Copy puts the tracking number
				// on the clipboard before closing it.
				if (isDataRecieved && mStringFeedbackResult.equalsIgnoreCase("true")) {
					new AlertDialog.Builder(mActivity).setTitle(mStringAlertTitle)
							.setMessage(getString(R.string.alert_tracking_number) + "\n" + mStringTrackingNumber)
							.setNegativeButton(mActivity.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mActivity.removeLastFragment();
								}
							}).setPositiveButton(mActivity.getResources().getString(R.string.button_copy), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ClipboardManager clipboard = (ClipboardManager) mActivity
											.getSystemService(Context.CLIPBOARD_SERVICE);
									// The clip holds only the tracking number as plain text, with
									// a fixed label.
									ClipData clip = ClipData.newPlainText("label", mStringTrackingNumber);
									clipboard.setPrimaryClip(clip);
									mActivity.removeLastFragment();
								}
							}).show();
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.alert_sent_failed), true);
				}
			} else if (mCurrentWS.equalsIgnoreCase(mWSGetFeedbackType)) {
				// Binds the parsed titles, placeholder first, so spinner positions line up with
				// both lists.
				if (isDataRecieved) {
					ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_textview,
							mListSubmissionType);
					mSpinnerAdapter.setDropDownViewResource(R.layout.row_textview);
					mSpinnerSuggestionType.setAdapter(mSpinnerAdapter);
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.alert_sent_failed), false);
				}
			} else if (mCurrentWS.equalsIgnoreCase(mWSGetEnglishName)) {
				// Second step of the chained submission: a fresh task sends the form with the
				// English title just parsed, after its own connectivity check.
				if (isDataRecieved) {
					if (mActivity.mAllMethods.check_Internet(mActivity)) {
						mSendFeedbackCall = new SendFeedbackCall();
						mSendFeedbackCall.execute(mWSSendSubmission);
					} else {
						mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
								getString(R.string.validation_internet_notavailable), false);
					}
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
							getString(R.string.alert_sent_failed), false);
				}
			}
		}
	}

	/**
	 * Gathers each element's text across characters() calls and acts on it in endElement; which
	 * field a Title fills depends on the operation held in mCurrentWS.
	 */
	public class ParseFeedbackType extends DefaultHandler {
		String currentValue = "", currentTag = "";
		Boolean currentElement = false;
		public Context mContext;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			currentValue = "";
			currentElement = true;
			currentTag = localName;
			// Either root element counts as a received response for the type-list and English-name
			// calls.
			if (currentTag.equalsIgnoreCase("GenericContentView")
					|| currentTag.equalsIgnoreCase("GetGenericContentByUniqueNameResult")) {
				isDataRecieved = true;
			}
			if (currentTag.equalsIgnoreCase("GetGenericContentByCategoryUniqueNameResult")) {
				// Fresh lists are made each time the category result starts, so reloading the
				// types replaces the entries instead of appending duplicates.
				mListSubmissionType = new ArrayList<String>();
				mListSubmissionType.add(getString(R.string.text_select_submission_type));
				mListSubmissionUniqueName = new ArrayList<String>();
				mListSubmissionUniqueName.add(getString(R.string.text_select_submission_type));
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;
			// Taken once at the end tag, when all the chunks of the text have arrived.
			if (localName.equalsIgnoreCase("Title") && mCurrentWS.equalsIgnoreCase(mWSGetFeedbackType)) {
				// For the type-list call every Title is appended as a spinner entry; for the
				// English-name call the last Title seen replaces the submission type.
				mListSubmissionType.add(currentValue.trim());
			} else if (localName.equalsIgnoreCase("Title") && mCurrentWS.equalsIgnoreCase(mWSGetEnglishName)) {
				mStringSubmissionType = currentValue.trim();
			}
			if (localName.equalsIgnoreCase("UniqueName")) {
				mListSubmissionUniqueName.add(currentValue.trim());
			}
		}

		/**
		 * The parser may split one element's text across several calls, so chunks are concatenated
		 * until endElement clears currentElement.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement) {
				currentValue = currentValue + new String(ch, start, length);
			}
		}
	}

	
	/**
	 * Marks the submission response as received and copies the IsSuccess and TrackingNumber text
	 * into the fragment fields.
	 */
	public class ParseFeedbackRequest extends DefaultHandler {
		String currentValue = "", currentTag = "";
		Boolean currentElement = false;
		public Context mContext;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			currentValue = "";
			currentElement = true;
			currentTag = localName;
			if (currentTag.equalsIgnoreCase("SubmitFeedbackResult")) {
				isDataRecieved = true;
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;
		}

		/**
		 * Copies the text gathered so far on every chunk, so the field ends with the full text: a
		 * tracking number split as "AB" and "12" reads "AB" and then "AB12".
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement) {
				currentValue = currentValue + new String(ch, start, length);
			}
			if (currentTag.equalsIgnoreCase("IsSuccess")) {
				mStringFeedbackResult = currentValue;
			}
			if (currentTag.equalsIgnoreCase("TrackingNumber")) {
				mStringTrackingNumber = currentValue;
			}

		}
	}

}

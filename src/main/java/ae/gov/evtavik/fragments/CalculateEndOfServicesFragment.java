/*
 * Collects a birth date, gender, salary and one or more employment periods, sends them to a web
 * service and shows the returned pension salary and gratuity in a dialog. The fields, spinners and
 * buttons all route their clicks to onClick, which opens date pickers with ranges taken from the
 * other fields or calls addPeriodTime, SubmitData or resetData. Periods live in parallel lists
 * where one index is one period, and the visible table is rebuilt from those lists after each
 * removal. SubmitData starts the CalculateEOS task, whose ParseEOS handler writes results and
 * flags into fields of the fragment. onPostExecute then reads those fields to pick between the
 * result dialog and an error alert.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The fragment is its own click listener. Each clickable view, including the close button of the
 * result dialog, is told apart by its id in onClick.
 */
public class CalculateEndOfServicesFragment extends Fragment implements
		View.OnClickListener {

	MainHomeActivity mActivity;
	View mView;
	EditText mEditTextBirthDate, mEditTextDateFrom, mEditTextDateTo,
			mEditTextSalary;
	Spinner mSpinnerGender, mSpinnerTypeOfCalculation;
	ImageButton mButtonAdd;
	TextView mButtonCalculate, mButtonReset;
	CheckBox mCheckBoxHasChildren;
	LinearLayout mLinearLayoutTable, mLinearLayoutTableHeader,
			mLinearLayoutHasChildren;
	SharedPreferences mSharedPreferences;
	MyApplication mMyApplication;
	DatePickerFragment mDatePickerFragment;
	/**
	 * Sent to the service as text. It is set to "true" only when the has-children row is visible
	 * and its box is checked.
	 */
	String mStringHasChildren = "false";

	/**
	 * mListFromDate and mListToDate are parallel: entry i of each forms one period, stored in the
	 * form returned by setDateFormate. mListLastToDate holds the To dates exactly as typed.
	 */
	ArrayList<String> mListFromDate, mListToDate, mListLastToDate;
	FragmentTransaction transaction;
	String mStringAlertTitle;
	private WebService mWebService;
	CalculateEOS mCalculateEOS;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by addPeriodTime for the period it last added. It is cleared at the start of each call,
	 * so a warning never comes from an earlier period.
	 */
	boolean isBelow18 = false;
	/**
	 * isDataRecieved, strIsSucess and strErrorCode are written by ParseEOS on the worker thread.
	 * CalculateEOS.onPostExecute reads them only after the parse has finished.
	 */
	boolean isDataRecieved = false;
	String strIsSucess = "", strErrorCode = "";

	/**
	 * These values are sent to the service in place of the spinner text, indexed by spinner
	 * position minus one. Position 0 is a placeholder the validation rejects.
	 */
	String[] listGender = { "Male", "Female" };
	String[] listTypeOfCalc = { "Total Salary", "Contribution" };
	String mStringLastToDate = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the host activity's title and icons, binds every view and listener, then loads the
		// profile defaults. The web service client is created after setData.
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_calculate_end_services);
		mActivity.setTopTitle(mStringAlertTitle);
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);
		mMyApplication = (MyApplication) mActivity.getApplication();
		mSharedPreferences = mMyApplication.mSharedPreferences;

		View mView = inflater.inflate(R.layout.fragment_calculate_end_services,
				container, false);

		mActivity.hideKeyboardOnTouch(mView);
		mEditTextBirthDate = (EditText) mView
				.findViewById(R.id.fragment_calculate_end_services_edittext_dateofbirth);
		mEditTextDateFrom = (EditText) mView
				.findViewById(R.id.fragment_calculate_end_services_edittext_from);
		mEditTextDateTo = (EditText) mView
				.findViewById(R.id.fragment_calculate_end_services_edittext_to);

		mEditTextBirthDate.setOnClickListener(this);
		mEditTextDateFrom.setOnClickListener(this);
		mEditTextDateTo.setOnClickListener(this);

		mEditTextSalary = (EditText) mView
				.findViewById(R.id.fragment_calculate_end_services_edittext_salary);
		mActivity.mAllMethods.setTwoDecimalsFilter(mEditTextSalary);
		mCheckBoxHasChildren = (CheckBox) mView
				.findViewById(R.id.fragment_calculate_end_services_checkbox_childern);

		mSpinnerGender = (Spinner) mView
				.findViewById(R.id.fragment_calculate_end_services_spinner_gender);
		mSpinnerTypeOfCalculation = (Spinner) mView
				.findViewById(R.id.fragment_calculate_end_services_spinner_type_calcualtion);
		mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerGender,
				R.array.list_gender);
		mActivity.mAllMethods.setSpinnerAdapter(mActivity,
				mSpinnerTypeOfCalculation, R.array.list_type_of_calculation);

		// Only the second real gender entry shows the has-children row. Position 2 maps to
		// listGender[1], which is "Female".
		mSpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 2)
					mLinearLayoutHasChildren.setVisibility(View.VISIBLE);
				else
					mLinearLayoutHasChildren.setVisibility(View.GONE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mLinearLayoutTable = (LinearLayout) mView
				.findViewById(R.id.fragment_calculate_end_services_linear_table_value);
		mLinearLayoutTableHeader = (LinearLayout) mView
				.findViewById(R.id.fragment_calculate_end_services_linear_table_header);
		mLinearLayoutHasChildren = (LinearLayout) mView
				.findViewById(R.id.fragment_calculate_end_services_linear_checkbox);

		// Tapping anywhere on the row toggles the checkbox, so the whole row acts as its label.
		mLinearLayoutHasChildren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCheckBoxHasChildren.setChecked(!mCheckBoxHasChildren
						.isChecked());

			}
		});

		mButtonAdd = (ImageButton) mView
				.findViewById(R.id.fragment_calculate_end_services_button_add);
		mButtonAdd.setOnClickListener(this);

		mButtonCalculate = (TextView) mView
				.findViewById(R.id.fragment_calculate_end_services_button_calculate);
		mButtonCalculate.setOnClickListener(this);

		mButtonReset = (TextView) mView
				.findViewById(R.id.fragment_calculate_end_services_button_reset);
		mButtonReset.setOnClickListener(this);
		// The table header stays hidden until at least one period has been added.
		mLinearLayoutTableHeader.setVisibility(View.GONE);

		setData();
		mWebService = new WebService(getActivity().getApplicationContext());

		return mView;
	}

	/**
	 * Starts with empty period lists and fills the birth date and gender from the saved profile.
	 * The stored gender is a spinner position kept as text.
	 */
	public void setData() {
		mListFromDate = new ArrayList<String>();
		mListToDate = new ArrayList<String>();
		mListLastToDate = new ArrayList<String>();

		// For Date of Birth
		mStringDateofBirth = mSharedPreferences.getString(
				getString(R.string.pref_profile_birthdate), "");
		mEditTextBirthDate.setText(mStringDateofBirth);

		// For Gender
		mStringGender = mSharedPreferences.getString(
				getString(R.string.pref_profile_gender), "");
		// An empty saved gender leaves the spinner on its default item. Otherwise the text must
		// parse as an int.
		if (!mStringGender.equalsIgnoreCase("")) {
			mSpinnerGender.setSelection(Integer.parseInt(mStringGender));
		}
	}

	/**
	 * Reads the From, To and birth-date fields as day/month/year text. If the new period does not
	 * overlap a stored one, it is appended to the lists and to the table and the two date fields
	 * are cleared. Returns false, after showing an alert, when a date is missing or the period
	 * overlaps. The birth date is parsed without a length check, so it must be filled whenever
	 * both period dates are.
	 */
	public boolean addPeriodTime() {
		boolean isValid = true;
		isBelow18 = false;
		mStringDateFrom = mEditTextDateFrom.getText().toString().trim();
		mStringDateTo = mEditTextDateTo.getText().toString().trim();
		mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();

		// Each date is split on "/" into day, month and year, and the month is lowered by one
		// because Calendar months start at 0. These calendars keep the current time of day; only
		// their date fields are set.
		if (mStringDateFrom.length() > 0 && mStringDateTo.length() > 0) {
			String dateDataFrom[] = mStringDateFrom.split("/");
			Calendar mCalendarFrom = Calendar.getInstance();
			mCalendarFrom.set(Integer.parseInt(dateDataFrom[2]),
					Integer.parseInt(dateDataFrom[1]) - 1,
					Integer.parseInt(dateDataFrom[0]));

			String dateDataTo[] = mStringDateTo.split("/");
			Calendar mCalendarTo = Calendar.getInstance();
			mCalendarTo.set(Integer.parseInt(dateDataTo[2]),
					Integer.parseInt(dateDataTo[1]) - 1,
					Integer.parseInt(dateDataTo[0]));
			// The To date is pushed one day forward, so the span given to getYearMontheDiff counts
			// the last day in full. For example, 01/01/2020 to 31/12/2020 is passed as 1 Jan 2020
			// to 1 Jan 2021.
			mCalendarTo.add(Calendar.DATE, 1);

			String dateDataDOB[] = mStringDateofBirth.split("/");
			Calendar mCalendarDOB = Calendar.getInstance();

			mCalendarDOB.set(Integer.parseInt(dateDataDOB[2]),
					Integer.parseInt(dateDataDOB[1]) - 1,
					Integer.parseInt(dateDataDOB[0]));
			// The birth date is also moved one day forward before being compared with the From
			// date in checkYear16to18.
			mCalendarDOB.add(Calendar.DATE, 1);

			// The overlap check runs against the periods already stored. The new period is not yet
			// in the lists at this point.
			if (!checkOverLapDate(mCalendarFrom, mCalendarTo)) {
				if (mActivity.mAllMethods.checkYear16to18(
						mCalendarDOB.getTimeInMillis(),
						mCalendarFrom.getTimeInMillis()))
					isBelow18 = true;

				// Both lists grow together, so the new row's number equals the new list size.
				mListFromDate.add(mActivity.mAllMethods
						.setDateFormate(mStringDateFrom));
				mListToDate.add(mActivity.mAllMethods
						.setDateFormate(mStringDateTo));
				mListLastToDate.add(mStringDateTo);
				mView = LayoutInflater.from(mActivity).inflate(
						R.layout.row_calculate_table, null);
				final TextView mTextViewFrom = (TextView) mView
						.findViewById(R.id.row_calculate_tabletextview_header_from);
				final TextView mTextViewTo = (TextView) mView
						.findViewById(R.id.row_calculate_tabletextview_header_to);
				TextView mTextViewPeriod = (TextView) mView
						.findViewById(R.id.row_calculate_tabletextview_header_period);
				TextView mTextViewSerialNumber = (TextView) mView
						.findViewById(R.id.row_calculate_tabletextview_header_hash);

				mTextViewFrom.setText(mStringDateFrom);
				mTextViewTo.setText(mStringDateTo);

				mTextViewSerialNumber
						.setText(String.valueOf(mListFromDate.size()));

				mTextViewPeriod.setText(mActivity.mAllMethods.getYearMontheDiff(
						mCalendarFrom.getTimeInMillis(),
						mCalendarTo.getTimeInMillis()));
				final ImageView mImageClear = (ImageView) mView
						.findViewById(R.id.row_calculate_table_button_clear);

				// Removal finds the period by its From date, which the overlap check keeps
				// distinct. It drops the same index from both parallel lists, then rebuilds the
				// whole table so the row numbers close up.
				mImageClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int current = mListFromDate
								.indexOf(mActivity.mAllMethods
										.setDateFormate(mTextViewFrom.getText()
												.toString()));

						mListFromDate.remove(current);
						mListToDate.remove(current);
						// mListLastToDate is removed by value, not by index, using the To text
						// shown in the row.
						mListLastToDate.remove(mTextViewTo.getText()
								.toString());

						resetPeriodData();
					}
				});
				// The header is shown as soon as one row exists, and the inputs are cleared so the
				// next period can be typed.
				mLinearLayoutTable.addView(mView);
				mLinearLayoutTableHeader.setVisibility(View.VISIBLE);
				mEditTextDateFrom.setText("");
				mEditTextDateTo.setText("");
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_date_overlap), false);
				isValid = false;
			}

		} else if (mStringDateFrom.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_start_date), false);
			isValid = false;
		} else if (mStringDateTo.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle, getString(R.string.validation_end_date),
					false);
			isValid = false;
		}
		// True when nothing was entered, because the final branch needs an empty To date and is
		// not reached otherwise.
		return isValid;
	}

	String mStringDateFrom, mStringDateTo, mStringDateofBirth;

	/**
	 * Clears the table and inflates one row per stored period. Each date is turned back with
	 * setReverseDateFormate and parsed as day/month/year. Row numbers come from the list index,
	 * starting at 1.
	 */
	public void resetPeriodData() {
		mLinearLayoutTable.removeAllViews();
		if (mListFromDate.size() == 0) {
			mLinearLayoutTableHeader.setVisibility(View.GONE);
		} else {
			mLinearLayoutTableHeader.setVisibility(View.VISIBLE);
		}

		// Writes the shared mStringDateFrom and mStringDateTo fields, so after a rebuild they hold
		// the last period in the list.
		for (int i = 0; i < mListFromDate.size(); i++) {

			mStringDateFrom = mActivity.mAllMethods
					.setReverseDateFormate(mListFromDate.get(i));
			mStringDateTo = mActivity.mAllMethods
					.setReverseDateFormate(mListToDate.get(i));
			mView = LayoutInflater.from(mActivity).inflate(
					R.layout.row_calculate_table, null);
			final TextView mTextViewFrom = (TextView) mView
					.findViewById(R.id.row_calculate_tabletextview_header_from);
			final TextView mTextViewTo = (TextView) mView
					.findViewById(R.id.row_calculate_tabletextview_header_to);
			final TextView mTextViewPeriod = (TextView) mView
					.findViewById(R.id.row_calculate_tabletextview_header_period);
			final TextView mTextViewSerialNumber = (TextView) mView
					.findViewById(R.id.row_calculate_tabletextview_header_hash);

			mTextViewFrom.setText(mStringDateFrom);
			mTextViewTo.setText(mStringDateTo);

			mTextViewSerialNumber.setText(String.valueOf(i + 1));

			String dateData[] = mStringDateFrom.split("/");
			Calendar mCalendarFrom = Calendar.getInstance();
			mCalendarFrom.set(Integer.parseInt(dateData[2]),
					Integer.parseInt(dateData[1]) - 1,
					Integer.parseInt(dateData[0]));

			String dateDataTo[] = mStringDateTo.split("/");
			Calendar mCalendarTo = Calendar.getInstance();
			mCalendarTo.set(Integer.parseInt(dateDataTo[2]),
					Integer.parseInt(dateDataTo[1]) - 1,
					Integer.parseInt(dateDataTo[0]));
			// As in addPeriodTime, the To date gains one day so the period shown counts its last
			// day.
			mCalendarTo.add(Calendar.DATE, 1);

			mTextViewPeriod.setText(mActivity.mAllMethods.getYearMontheDiff(
					mCalendarFrom.getTimeInMillis(),
					mCalendarTo.getTimeInMillis()));
			ImageView mImageClear = (ImageView) mView
					.findViewById(R.id.row_calculate_table_button_clear);
			mImageClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int current = mListFromDate
							.indexOf(mActivity.mAllMethods
									.setDateFormate(mTextViewFrom.getText()
											.toString()));

					mListFromDate.remove(current);
					mListToDate.remove(current);
					mListLastToDate.remove(mTextViewTo.getText().toString());

					resetPeriodData();
				}
			});
			mLinearLayoutTable.addView(mView);
			mLinearLayoutTableHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when the new range touches any stored period. The stored To dates are compared
	 * without the extra day, while the toDate passed from addPeriodTime already has it.
	 */
	public boolean checkOverLapDate(Calendar fromDate, Calendar toDate) {
		boolean isOverLap = false;
		for (int i = 0; i < mListFromDate.size(); i++) {
			String mStringDateFrom = mActivity.mAllMethods
					.setReverseDateFormate(mListFromDate.get(i));
			String mStringDateTo = mActivity.mAllMethods.setReverseDateFormate(mListToDate
					.get(i));
			String dateDataFrom[] = mStringDateFrom.split("/");
			Calendar mCalendarFrom = Calendar.getInstance();
			mCalendarFrom.set(Integer.parseInt(dateDataFrom[2]),
					Integer.parseInt(dateDataFrom[1]) - 1,
					Integer.parseInt(dateDataFrom[0]));

			String dateDataTo[] = mStringDateTo.split("/");
			Calendar mCalendarTo = Calendar.getInstance();
			mCalendarTo.set(Integer.parseInt(dateDataTo[2]),
					Integer.parseInt(dateDataTo[1]) - 1,
					Integer.parseInt(dateDataTo[0]));

			// The first test catches a new start inside a stored period. With a stored
			// 01/01/2020–31/12/2020, a start of 15/06/2020 matches. The second catches a new
			// period that starts before a stored one and runs into it. The third tests a start on
			// or after the stored end together with an end on or before it.
			if (fromDate.getTimeInMillis() >= mCalendarFrom.getTimeInMillis()
					&& fromDate.getTimeInMillis() <= mCalendarTo
							.getTimeInMillis()) {
				isOverLap = true;
				break;
			} else if (fromDate.getTimeInMillis() <= mCalendarFrom
					.getTimeInMillis()
					&& toDate.getTimeInMillis() >= mCalendarFrom
							.getTimeInMillis()) {
				isOverLap = true;
				break;
			} else if (fromDate.getTimeInMillis() >= mCalendarTo
					.getTimeInMillis()
					&& toDate.getTimeInMillis() <= mCalendarTo
							.getTimeInMillis()) {
				isOverLap = true;
				break;
			}
		}

		return isOverLap;
	}

	/**
	 * Restores the form to the profile defaults, with gender falling back to position 0. It
	 * empties the table and replaces the three lists with new empty ones.
	 */
	public void resetData() {
		mEditTextDateFrom.setText("");
		mEditTextDateTo.setText("");
		mEditTextSalary.setText("");
		mStringDateofBirth = mSharedPreferences.getString(
				getString(R.string.pref_profile_birthdate), "");

		mEditTextBirthDate.setText(mStringDateofBirth);

		mStringGender = mSharedPreferences.getString(
				getString(R.string.pref_profile_gender), "");
		if (!mStringGender.equalsIgnoreCase("")) {
			mSpinnerGender.setSelection(Integer.parseInt(mStringGender));
		} else
			mSpinnerGender.setSelection(0);
		mLinearLayoutTable.removeAllViews();
		mLinearLayoutTableHeader.setVisibility(View.GONE);

		mSpinnerTypeOfCalculation.setSelection(0);
		mCheckBoxHasChildren.setChecked(false);

		mListFromDate = new ArrayList<String>();
		mListToDate = new ArrayList<String>();
		mListLastToDate = new ArrayList<String>();

	}

	/**
	 * Shows a warning about the age at the start of the period. Only when isCallCalulate is true
	 * does pressing OK go on to check connectivity and start the calculation. The Add button
	 * passes false, so there it is only a notice.
	 */
	public void showBelow18Dialog(final boolean isCallCalulate) {
		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getTopTitle())
				.setMessage(getString(R.string.validation_above_18_years))
				.setNegativeButton(
						mActivity.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isCallCalulate) {
									if (mActivity.mAllMethods
											.check_Internet(mActivity)) {
										mCalculateEOS = new CalculateEOS();
										mCalculateEOS.execute("");
									} else {
										mActivity.mAllMethods
												.alertDialogForValidation(
														mActivity,
														mStringAlertTitle,
														getString(R.string.validation_internet_notavailable),
														false);
									}
								}

							}
						}).show();

	}

	String mStringGratuity;
	String mStringTypeOfSalary;
	String mStringSalary, mStringGender;

	/**
	 * Validates the form in a fixed order: the birth date, then a real gender and calculation
	 * type, then the salary. The first missing item gets its own alert. When all are present it
	 * prepares the request fields and starts CalculateEOS along one of two paths.
	 */
	public void SubmitData() {
		
		 mStringDateofBirth=mEditTextBirthDate.getText().toString().trim();
		 mStringSalary=mEditTextSalary.getText().toString().trim();
		 mStringGender=mSpinnerGender.getSelectedItem().toString();
		 mStringTypeOfSalary=mSpinnerTypeOfCalculation.getSelectedItem().toString();
		 mStringDateFrom=mEditTextDateFrom.getText().toString().trim();
		 mStringDateTo=mEditTextDateTo.getText().toString().trim();
		

		if (mStringDateofBirth.length() > 0 && mStringSalary.length() > 0
				&& mSpinnerTypeOfCalculation.getSelectedItemPosition() > 0
				&& mSpinnerGender.getSelectedItemPosition() > 0) {

			// The children flag is read only from a visible row, so a box left checked after
			// switching gender is not sent.
			if (mLinearLayoutHasChildren.getVisibility() == View.VISIBLE)
				mStringHasChildren = String.valueOf(mCheckBoxHasChildren
						.isChecked());
			else
				mStringHasChildren = "false";

			mStringGender = listGender[mSpinnerGender.getSelectedItemPosition() - 1];
			mStringTypeOfSalary = listTypeOfCalc[mSpinnerTypeOfCalculation
					.getSelectedItemPosition() - 1];
			// For the second calculation type the salary is multiplied by 20 before sending. For
			// example, "1000" becomes "20000.0" through String.valueOf(double).
			if (mSpinnerTypeOfCalculation.getSelectedItemPosition() == 2) {
				mStringSalary = String.valueOf(Double
						.parseDouble(mStringSalary) * 20);
			}

			// A period still typed in the fields is added first, and the calculation runs only if
			// that add succeeds. The age warning then comes first, and its OK button starts the
			// task. If only one field is filled but periods are already stored, the stored periods
			// are used.
			if (mStringDateFrom.length() > 0 && mStringDateTo.length() > 0) {
				boolean isValid = addPeriodTime();
				if (isValid) {
					if (isBelow18) {
						showBelow18Dialog(true);
					} else {
						if (mActivity.mAllMethods.check_Internet(mActivity)) {
							mCalculateEOS = new CalculateEOS();
							mCalculateEOS.execute("");
						} else {
							mActivity.mAllMethods.alertDialogForValidation(
									mActivity, mStringAlertTitle,
									getString(R.string.validation_internet_notavailable),
									false);
						}
					}
				}
			} else if (mListFromDate.size() > 0 && mListToDate.size() > 0) {
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					mCalculateEOS = new CalculateEOS();
					mCalculateEOS.execute("");
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity,
							mStringAlertTitle,
							getString(R.string.validation_internet_notavailable),
							false);
				}
			} else if ((mStringDateFrom.length() == 0 || mStringDateTo
					.length() == 0)
					&& mListFromDate.size() == 0) {
				// Reached only when the fields hold no complete period and no period is stored.
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_from_to_date), false);
			}

			mActivity.hideKeyboard(mButtonCalculate);
		} else if (mStringDateofBirth.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_dateofbirth), false);
		} else if (mSpinnerGender.getSelectedItemPosition() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle, getString(R.string.validation_gender),
					false);
		} else if (mSpinnerTypeOfCalculation.getSelectedItemPosition() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_submission_type_calculation),
					false);
		} else if (mStringSalary.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle, getString(R.string.validation_salary),
					false);
			mEditTextSalary.requestFocus();
		}
	}

	Dialog mDialogResult;

	// Display result dialog
	public void ShowResultDialog() {
		// Formats both result strings with two decimals and the "AED " prefix. It writes them back
		// into the same fields, so those fields keep the prefix afterwards. The dialog is
		// full-screen translucent and can be dismissed with back.
		View mView = mActivity.getLayoutInflater().inflate(
				R.layout.end_result, null);

		TextView mTextViewPensionSalary = (TextView) mView
				.findViewById(R.id.end_result_textview_value_pension_salary);
		mStringPensionSalary = "AED "
				+ mActivity.mAllMethods.twoDecimalPriceValue(mStringPensionSalary);
		mStringGratuity = "AED "
				+ mActivity.mAllMethods.twoDecimalPriceValue(mStringGratuity);
		mTextViewPensionSalary.setText(mStringPensionSalary);

		TextView mTextViewGratuity = (TextView) mView
				.findViewById(R.id.end_result_textview_value_gratuity);
		mTextViewGratuity.setText(mStringGratuity);

		TextView mButtonClose = (TextView) mView
				.findViewById(R.id.end_result_button_submit);
		// The close button uses the fragment's onClick, which dismisses mDialogResult through the
		// end_result_button_submit case.
		mButtonClose.setOnClickListener(this);
		mDialogResult = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialogResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogResult.setContentView(mView);
		mDialogResult.setCancelable(true);

		mDialogResult.show();
	}

	// DatePicker Fragment Dialog
	public void OpenDatePickerDialog(EditText mEditText, long mDateMax,
			long mDateMin, int year, int month, int day) {

		// The parameters arrive as (max, min) but are passed to DatePickerFragment as (min, max).
		// The year, month and day preselect a date, with 0 when a field is empty. The month is
		// passed as written in the text, not lowered by one.
		mDatePickerFragment = new DatePickerFragment(mEditText, mDateMin,
				mDateMax, year, month, day);
		mDatePickerFragment.setCancelable(false);
		mDatePickerFragment.show(mActivity.getFragmentManager(), "Date Picker");
	}

	@Override
	public void onClick(View v) {
		// Each date field opens a picker limited by the other fields. The buttons run adding,
		// calculating or resetting.
		switch (v.getId()) {
		case R.id.end_result_button_submit:
			mDialogResult.dismiss();
			break;
		case R.id.fragment_calculate_end_services_edittext_dateofbirth:
			Calendar mCalendar = Calendar.getInstance();
			// Setting YEAR to its own value leaves the calendar at the current moment. The
			// birth-date picker is therefore limited to today, with 0 as the minimum.
			mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
			mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();

			if (mStringDateofBirth.length() > 0) {
				String dateData[] = mStringDateofBirth.split("/");
				OpenDatePickerDialog(mEditTextBirthDate,
						mCalendar.getTimeInMillis(), 0,
						Integer.parseInt(dateData[2]),
						Integer.parseInt(dateData[1])

						, Integer.parseInt(dateData[0]));
			} else {
				OpenDatePickerDialog(mEditTextBirthDate,
						mCalendar.getTimeInMillis(), 0, 0, 0, 0);
			}
			break;

		case R.id.fragment_calculate_end_services_edittext_from:
			mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();
			long maxFromDate = 0;
			long minFromDate;
			int currentYear = 0, currentMonth = 0, currentDay = 0;
			mStringDateFrom = mEditTextDateFrom.getText().toString().trim();
			mStringDateTo = mEditTextDateTo.getText().toString().trim();
			// The earliest From date is the birth date plus 16 years. Example: "15/03/1990" gives
			// set(1990, 2, 15) = 15 March 1990, then +16 years = 15 March 2006 00:00.
			if (mStringDateofBirth.length() > 0) {

				String dateData[] = mStringDateofBirth.split("/");
				Calendar mCalendarTo = Calendar.getInstance();
				mCalendarTo.set(Integer.parseInt(dateData[2]),
						Integer.parseInt(dateData[1]) - 1,
						Integer.parseInt(dateData[0]));
				mCalendarTo.set(Calendar.HOUR_OF_DAY,
						mCalendarTo.getMinimum(Calendar.HOUR_OF_DAY));
				mCalendarTo.set(Calendar.MINUTE,
						mCalendarTo.getMinimum(Calendar.MINUTE));
				mCalendarTo.set(Calendar.SECOND,
						mCalendarTo.getMinimum(Calendar.SECOND));
				mCalendarTo.set(Calendar.MILLISECOND,
						mCalendarTo.getMinimum(Calendar.MILLISECOND));
				mCalendarTo.add(Calendar.YEAR, 16);
				minFromDate = mCalendarTo.getTimeInMillis();

				// An existing From date is passed so the picker opens on it. Otherwise all three
				// values stay 0.
				if (mStringDateFrom.length() > 0) {
					String dateDataFrom[] = mStringDateFrom.split("/");
					currentYear = Integer.parseInt(dateDataFrom[2]);
					currentMonth = Integer.parseInt(dateDataFrom[1]);
					currentDay = Integer.parseInt(dateDataFrom[0]);
				}
				// The latest From date is one day before the To date, at the end of that day.
				// Example: "10/05/2020" gives 10 May, then -1 day = 9 May 2020 23:59:59.999.
				// Without a To date the maximum stays 0.
				if (mStringDateTo.length() > 0) {
					String dateMaxData[] = mStringDateTo.split("/");
					Calendar mCalendarMax = Calendar.getInstance();
					mCalendarMax.set(Integer.parseInt(dateMaxData[2]),
							Integer.parseInt(dateMaxData[1]) - 1,
							Integer.parseInt(dateMaxData[0]));
					mCalendarMax.set(Calendar.HOUR_OF_DAY,
							mCalendarMax.getMaximum(Calendar.HOUR_OF_DAY));
					mCalendarMax.set(Calendar.MINUTE,
							mCalendarMax.getMaximum(Calendar.MINUTE));
					mCalendarMax.set(Calendar.SECOND,
							mCalendarMax.getMaximum(Calendar.SECOND));
					mCalendarMax.set(Calendar.MILLISECOND,
							mCalendarMax.getMaximum(Calendar.MILLISECOND));
					mCalendarMax.add(Calendar.DATE, -1);
					maxFromDate = mCalendarMax.getTimeInMillis();

				}
				OpenDatePickerDialog(mEditTextDateFrom, maxFromDate,
						minFromDate, currentYear, currentMonth, currentDay);
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_dateofbirth), false);
			}

			break;
		case R.id.fragment_calculate_end_services_edittext_to:
			mStringDateTo = mEditTextDateTo.getText().toString().trim();
			// The To picker needs a From date. Its minimum is the day after From at 00:00, and its
			// maximum is 0. For example, From 10/05/2020 gives a minimum of 11 May 2020
			// 00:00:00.000.
			if (mEditTextDateFrom.getText().toString().trim().length() > 0) {

				String dateData[] = mEditTextDateFrom.getText().toString()
						.split("/");
				Calendar mCalendarTo = Calendar.getInstance();
				mCalendarTo.set(Integer.parseInt(dateData[2]),
						Integer.parseInt(dateData[1]) - 1,
						Integer.parseInt(dateData[0]));
				mCalendarTo.set(Calendar.HOUR_OF_DAY,
						mCalendarTo.getMinimum(Calendar.HOUR_OF_DAY));
				mCalendarTo.set(Calendar.MINUTE,
						mCalendarTo.getMinimum(Calendar.MINUTE));
				mCalendarTo.set(Calendar.SECOND,
						mCalendarTo.getMinimum(Calendar.SECOND));
				mCalendarTo.set(Calendar.MILLISECOND,
						mCalendarTo.getMinimum(Calendar.MILLISECOND));
				mCalendarTo.add(Calendar.DATE, +1);

				if (mStringDateTo.length() > 0) {
					String dateDataFrom[] = mStringDateTo.split("/");
					OpenDatePickerDialog(mEditTextDateTo, 0,
							mCalendarTo.getTimeInMillis(),
							Integer.parseInt(dateDataFrom[2]),
							Integer.parseInt(dateDataFrom[1])

							, Integer.parseInt(dateDataFrom[0]));
				} else {
					OpenDatePickerDialog(mEditTextDateTo, 0,
							mCalendarTo.getTimeInMillis(), 0, 0, 0);
				}
			} else {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_start_date), false);
			}

			break;
		case R.id.fragment_calculate_end_services_button_add:
			// addPeriodTime sets isBelow18 only when a period is actually added, so a rejected
			// period never brings the age warning.
			addPeriodTime();
			if (isBelow18)
				showBelow18Dialog(false);

			break;
		case R.id.fragment_calculate_end_services_button_calculate:
			SubmitData();
			break;
		case R.id.fragment_calculate_end_services_button_reset:
			resetData();
			break;
		}
	}

	/**
	 * Shows a blocking progress dialog, calls the web service and parses its XML on a background
	 * thread, then shows either the result or an error. The request uses the fields SubmitData
	 * prepared just before execute.
	 */
	public class CalculateEOS extends AsyncTask<String, Void, Void> {

		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// Each calculation starts clear, so only its own answer can show a result.
			isDataRecieved = false;
			strIsSucess = "";
			strErrorCode = "";
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Connectivity is checked again here because time may pass between the click and
				// the task running. If there is no connection, nothing is parsed and the generic
				// failure is shown.
				if (mActivity.mAllMethods.check_Internet(mActivity)) {

					// Only the birth date is re-read and reformatted here. The gender, type,
					// salary, children flag and period lists are sent as SubmitData left them.
					mStringDateofBirth = mActivity.mAllMethods
							.setDateFormate(mEditTextBirthDate.getText()
									.toString().trim());
					response = mWebService
							.getCalculateEOS(mStringDateofBirth, mStringGender,
									mStringHasChildren, mStringTypeOfSalary,
									mStringSalary, mListFromDate, mListToDate);

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// External entities are never resolved
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId,
								String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					// ParseEOS writes straight into the fragment's result fields and flags, so
					// nothing needs to be returned from doInBackground.
					ParseEOS mParseEOS = new ParseEOS();
					xr.setContentHandler(mParseEOS);
					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(response));

					xr.parse(inputSource);
				}
			} catch (Exception e) {
				// Any exception leaves the flags as onPreExecute reset them, so the user sees the
				// generic failure text.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// Success needs both a CalculateEOSResult element and an isSuccess value of "true" in
			// any letter case. Without an error code, the generic failure text is shown.
			if (isDataRecieved && strIsSucess.equalsIgnoreCase("true")) {
				ShowResultDialog();
			} else {
				if (strErrorCode.length() <= 0)
					strErrorCode = getString(R.string.alert_sent_failed);
				mActivity.mAllMethods
						.alertDialogForValidation(mActivity, mStringAlertTitle,
								strErrorCode, false);
			}
		}
	}

	// Parsing EOS response
	public class ParseEOS extends DefaultHandler {
		public Context mContext;
		/**
		 * currentTag keeps the most recent start tag even after it closes, while currentElement
		 * turns off on any end tag.
		 */
		Boolean currentElement = false;
		String currentValue = "", currentTag = "";

		/**
		 * Each start tag clears the collected text. Seeing CalculateEOSResult is what marks the
		 * response as received.
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			currentValue = "";
			currentElement = true;
			currentTag = localName;
			if (currentTag.equalsIgnoreCase("CalculateEOSResult")) {
				isDataRecieved = true;
			}
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentElement = false;

		}

		/**
		 * A parser may deliver one element's text in several chunks. Chunks are appended, and the
		 * target field is reassigned after each, so it ends with the full text. Text after an end
		 * tag is not appended, and the field is reassigned the unchanged value.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (currentElement) {
				currentValue = currentValue + new String(ch, start, length);
			}
			if (currentTag.equalsIgnoreCase("Gratuity")) {
				mStringGratuity = currentValue;
			} else if (currentTag.equalsIgnoreCase("PensionSalary")) {
				mStringPensionSalary = currentValue;
			} else if (currentTag.equalsIgnoreCase("isSuccess")) {
				strIsSucess = currentValue;
			} else if (currentTag.equalsIgnoreCase("ErrorCode")) {
				strErrorCode = currentValue;
				// Two known service codes become localized messages. Any other value, including a
				// partial chunk, becomes the generic failure text.
				if (strErrorCode
						.equalsIgnoreCase("ConflictAgeOfJoining")) {
				
					strErrorCode=getString(R.string.validation_confict_age_of_joining);
				} else if (strErrorCode
						.equalsIgnoreCase("PeriodContainsFutureDate")) {
					strErrorCode=getString(R.string.validation_contain_future_date);
				
				}else{
					strErrorCode = getString(R.string.alert_sent_failed);
				}
			}

		}
	}

	String mStringPensionSalary;

}

/*
 * Collects a user's earlier service periods, each with a start date, an end date and an
 * end-of-service amount. Each new period is checked against those already added, and a running
 * total is kept in mTotalAmount. A period sits at the same index in three parallel lists (start,
 * end, amount); the typed end date is also kept in mListLastToDate, and the visible table is
 * rebuilt from the lists when a row is removed. Calculate goes through SubmitData, which validates
 * the form, may add the period still in the inputs, then runs CalculatePS off the UI thread.
 * CalculatePS sends the truncated total, payment type, down payment and repayment period to the
 * web service, parses the XML reply into fragment fields, and shows a result dialog or an error.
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
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CalculatePreviousServicesFragment extends Fragment implements View.OnClickListener {
	/**
	 * Created in CalculatePS.onPreExecute and dismissed in its onPostExecute; it is a field
	 * because those two callbacks are separate methods.
	 */
	private ProgressDialog mProgressDialog;
	MyApplication mMyApplication;
	SharedPreferences mSharedPreferences;
	MainHomeActivity mActivity;

	Spinner mSpinnerTypeOfPayment;
	/**
	 * Set by addPeriodTime when mAllMethods.checkYear16to18 returns true for the birth date and
	 * the new period's start. It is reset to false at the start of every addPeriodTime call, so it
	 * reflects only the latest add attempt.
	 */
	boolean isBelow18=false;
	EditText mEditTextBirthDate, mEditTextDateFrom, mEditTextDateTo, mEditTextDownPayment,
			mEditTextRePaymentPeriod, mEditTextEOSAmount;
	ImageButton mButtonAdd;
	TextView mButtonCalculate, mButtonReset, mTextViewTotalAmount;
	DatePickerFragment mDatePickerFragment;
	LinearLayout mLinearLayoutTable, mLinearLayoutTableTotal, mLinearLayoutTableHeader,
		mLinearLayoutPayment;
	Dialog mDialogResult;
	View mViewTable;
	/**
	 * Running sum of the amounts of all rows in the table. addPeriodTime raises it, each row's
	 * clear button lowers it, and resetData zeroes it. CalculatePS sends it truncated to a whole
	 * number.
	 */
	double mTotalAmount;
	/**
	 * Set true by the parser handler when the reply contains its result element, and cleared
	 * before each request. onPostExecute uses it to choose between the result dialog and the error
	 * alert.
	 */
	boolean isDataRecieved = false;
	/**
	 * strErrorCode keeps its last value between requests because nothing here clears it. While it
	 * is empty, onPostExecute falls back to the generic failure text.
	 */
	String mStringAlertTitle, mStringDownPayment, mStringRePaymentPeriod, mStringTypeOfPayment,
			mStringDateofBirth, mStringDateFrom, mStringDateTo, mStringEOSAmount,
			strIsSucess = "", strErrorCode = "";
	/**
	 * Parallel lists: index i of mListFromDate, mListToDate and mListEOSAmount describes the same
	 * period. Dates are stored in the form mAllMethods.setDateFormate returns, while
	 * mListLastToDate keeps the end date exactly as typed and is edited by value rather than by
	 * index.
	 */
	ArrayList<String> mListFromDate, mListToDate, mListEOSAmount, mListLastToDate;
	/**
	 * Indexed by spinner position minus one because position 0 is the unselected choice: position
	 * 1 sends "Installment" and position 2 sends "OneTime".
	 */
	String[] listTypeOfPayment = { "Installment", "OneTime" };
	String mStringLastToDate="";

	/**
	 * Filled from the web service reply by the parser handler on the worker thread, and read by
	 * ShowResultDialog on the UI thread after the task finishes.
	 */
	String mStringMonthlyInstallment, mStringResultStartDate, mStringResultEndDate,
			mStringRemainingBalance, mStringAmountRecieved;
	CalculatePS mCalculatePS;
	private WebService mWebService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainHomeActivity or this cast fails. Its mAllMethods helper is used
		// throughout for formatting, validation alerts and the network check.
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle=getString(R.string.title_calcualte_previous_services);
		mActivity.setTopTitle(mStringAlertTitle);
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);

		mMyApplication = (MyApplication) mActivity.getApplication();
		mSharedPreferences = mMyApplication.mSharedPreferences;
		View view = inflater.inflate(R.layout.fragment_calculate_previous_services,
				container, false);

		mActivity.hideKeyboardOnTouch(view);

		// initilization of all views
		mLinearLayoutPayment = (LinearLayout) view.findViewById(R.id.fragment_calculate_previous_services_linear_payment);
		mEditTextBirthDate = (EditText) view.findViewById(R.id.fragment_calculate_previous_services_edittext_dateofbirth);

		mEditTextDateFrom = (EditText)
				view.findViewById(R.id.fragment_calculate_previous_services_edittext_from);
		mEditTextDateTo = (EditText)
				view.findViewById(R.id.fragment_calculate_previous_services_edittext_to);

		mEditTextBirthDate.setOnClickListener(this);
		mEditTextDateFrom.setOnClickListener(this);
		mEditTextDateTo.setOnClickListener(this);

		mEditTextEOSAmount = (EditText)
				view.findViewById(R.id.fragment_calculate_previous_services_edittext_eos);
		// The amount fields get the helper's two-decimal filter. The repayment field instead gets
		// setMinMaxValue, so typing can only produce whole numbers from 1 to 60.
		mActivity.mAllMethods.setTwoDecimalsFilter(mEditTextEOSAmount);

		mEditTextDownPayment = (EditText)
				view.findViewById(R.id.fragment_calculate_previous_services_edittext_down_payment);
		mActivity.mAllMethods.setTwoDecimalsFilter(mEditTextDownPayment);

		mEditTextRePaymentPeriod = (EditText)
				view.findViewById(R.id.fragment_calculate_previous_services_edittext_repayment);
		mEditTextRePaymentPeriod.setFilters(
				new InputFilter[]{new setMinMaxValue(1, 60)});

		mTextViewTotalAmount = (TextView)view.findViewById(
				R.id.fragment_calculate_previous_services_textview_total_amount);

		mSpinnerTypeOfPayment = (Spinner)
				view.findViewById(R.id.fragment_calculate_previous_services_spinner_type_payment);

		mActivity.mAllMethods.setSpinnerAdapter(mActivity,
				mSpinnerTypeOfPayment,
				R.array.list_type_of_payment);

		mSpinnerTypeOfPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 (Installment) clears and shows the down payment and repayment inputs.
				// Position 2 (OneTime) fills both with "0" and hides them, so SubmitData's
				// non-empty checks still pass. Position 0 leaves the fields as they are.
				if (position == 1) {
					mEditTextDownPayment.setText("");
					mEditTextRePaymentPeriod.setText("");
					mLinearLayoutPayment.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					mEditTextDownPayment.setText("0");
					mEditTextRePaymentPeriod.setText("0");
					mLinearLayoutPayment.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mLinearLayoutTable = (LinearLayout)
				view.findViewById(R.id.fragment_calculate_previous_services_linear_table_value);

		mLinearLayoutTableHeader = (LinearLayout)
				view.findViewById(R.id.fragment_calculate_previous_services_linear_table_header);

		mLinearLayoutTableTotal = (LinearLayout)
				view.findViewById(R.id.fragment_calculate_previous_services_linear_table_total);

		mButtonAdd = (ImageButton)
				view.findViewById(R.id.fragment_calculate_previous_services_button_add);
		mButtonAdd.setOnClickListener(this);

		mButtonCalculate = (TextView)
				view.findViewById(R.id.fragment_calculate_previous_services_button_calculate);
		mButtonCalculate.setOnClickListener(this);

		mButtonReset = (TextView)
				view.findViewById(R.id.fragment_calculate_previous_services_button_reset);
		mButtonReset.setOnClickListener(this);

		// set visiblity of the LinearLayout
		mLinearLayoutTableHeader.setVisibility(View.GONE);
		mLinearLayoutTableTotal.setVisibility(View.GONE);

		// call set data
		setData();
		// setData above only reads preferences, so it can run before the web service exists. The
		// service must exist before any CalculatePS runs.
		mWebService=new WebService(getActivity().getApplicationContext());

		return view;
	}

	// firstTime setData of all values.
	public void setData() {
		// Starts with empty lists and prefills the birth date from the stored profile, or with
		// empty text when none is stored.
		mListFromDate = new ArrayList<>();
		mListToDate = new ArrayList<>();
		mListLastToDate = new ArrayList<>();
		mListEOSAmount = new ArrayList<>();

		mStringDateofBirth = mSharedPreferences.getString(
				getString(R.string.pref_profile_birthdate), "");
		mEditTextBirthDate.setText(mStringDateofBirth);
	}

	// Method for add rows of the Periods
	public boolean addPeriodTime() {
		// Returns false when a field is empty or the period overlaps an existing one, and each
		// case shows its own alert. It returns true when the row was added. Empty fields are
		// checked in the order From, To, amount, so only the first missing one is reported.
		boolean isValid = true;
		isBelow18=false;

		mStringDateFrom = mEditTextDateFrom.getText().toString().trim();
		mStringDateTo = mEditTextDateTo.getText().toString().trim();
		mStringEOSAmount = mEditTextEOSAmount.getText().toString().trim();
		mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();


		if (mStringDateFrom.length() > 0 && mStringDateTo.length() > 0 &&
				mStringEOSAmount.length() > 0) {

			// Typed dates are day/month/year. Index 2 is the year, index 1 is the month made
			// 0-based by subtracting one, and index 0 is the day. Calendar.set keeps the current
			// time of day from getInstance.
			String[] dateDataFrom = mStringDateFrom.split("/");

			Calendar mCalendarFrom = Calendar.getInstance();
			mCalendarFrom.set(Integer.parseInt(dateDataFrom[2]),
					Integer.parseInt(dateDataFrom[1]) - 1, Integer.parseInt(dateDataFrom[0]));


			String[] dateDataTo = mStringDateTo.split("/");
			Calendar mCalendarTo = Calendar.getInstance();
			mCalendarTo.set(Integer.parseInt(dateDataTo[2]), Integer.parseInt(dateDataTo[1]) - 1,
					Integer.parseInt(dateDataTo[0]));
			// checkOverLapDate therefore receives the day after the typed end date as the new
			// period's end.
			mCalendarTo.add(Calendar.DATE, 1);



			String[] dateDataDOB = mStringDateofBirth.split("/");
			Calendar mCalendarDOB = Calendar.getInstance();
			mCalendarDOB.set(Integer.parseInt(dateDataDOB[2]), Integer.parseInt(dateDataDOB[1]) - 1,
					Integer.parseInt(dateDataDOB[0]));
			// The birth date is likewise moved one day forward before it is compared with the
			// period start.
			mCalendarDOB.add(Calendar.DATE, 1);

			if (!checkOverLapDate(mCalendarFrom, mCalendarTo)) {

				// The period is still added when this check is true. isBelow18 only makes the
				// caller show a notice, and for Calculate it makes the request wait until that
				// notice is closed.
				if(mActivity.mAllMethods.checkYear16to18(mCalendarDOB.getTimeInMillis(),
						mCalendarFrom.getTimeInMillis())){
					isBelow18=true;
				}
					mListFromDate.add(mActivity.mAllMethods.setDateFormate(mStringDateFrom));
					mListToDate.add(mActivity.mAllMethods.setDateFormate(mStringDateTo));
					// The typed end date also goes into mListLastToDate, and the clear handler
					// later removes it by this same text.
					mListLastToDate.add(mStringDateTo);

				// Normalises the amount to two decimals with a dot: "1500" becomes "1500.00" and
				// "99.5" becomes "99.50". Locale.ENGLISH keeps the dot so Double.parseDouble can
				// read the value back from the row.
				mStringEOSAmount=String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(mStringEOSAmount));
				mListEOSAmount.add(mStringEOSAmount);

				View mView = LayoutInflater.from(mActivity).inflate(R.layout.row_calculate_table,
						null);

				final TextView mTextViewFrom = (TextView)mView.
						findViewById(R.id.row_calculate_tabletextview_header_from);
				mTextViewFrom.setText(mStringDateFrom);

				final TextView mTextViewTo = (TextView)mView.
						findViewById(R.id.row_calculate_tabletextview_header_to);

				mTextViewTo.setText(mStringDateTo);

				final TextView mTextViewPeriod = (TextView)mView.
						findViewById(R.id.row_calculate_tabletextview_header_period);
				mTextViewPeriod.setText(mStringEOSAmount);

				final TextView mTextViewSerialNumber = (TextView)mView.
						findViewById(R.id.row_calculate_tabletextview_header_hash);
				// The serial number is the list size after the add, so the third period shows 3.
				mTextViewSerialNumber.setText(String.valueOf(mListFromDate.size()));

				mLinearLayoutTable.addView(mView);

				mLinearLayoutTableHeader.setVisibility(View.VISIBLE);
				mLinearLayoutTableTotal.setVisibility(View.VISIBLE);

				ImageView mImageClear = (ImageView) mView.
						findViewById(R.id.row_calculate_table_button_clear);
				mImageClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					// Clearing a row subtracts its shown amount from the total and finds the
					// period's index by its start date, using the first match. It removes that
					// index from the three parallel lists and removes the typed end date by value.
					// It then rebuilds the table so the serial numbers close up.
					mTotalAmount -= Double.parseDouble(mTextViewPeriod.getText().toString());
					mTextViewTotalAmount.setText(mActivity.mAllMethods.twoDecimalPriceValue(String.valueOf(mTotalAmount)));

						int current=mListFromDate.indexOf(mActivity.mAllMethods.setDateFormate(
								mTextViewFrom.getText().toString()));

						mListFromDate.remove(current);
						mListToDate.remove(current);
						mListLastToDate.remove(mTextViewTo.getText().toString());
						mListEOSAmount.remove(current);

						resetPeriodData();
					}
				});

				try {
					// The total and its label change only after the row exists. The inputs are
					// then emptied for the next period.
					mTotalAmount+=Double.parseDouble(mStringEOSAmount);
					mTextViewTotalAmount.setText(mActivity.mAllMethods.
							twoDecimalPriceValue(String.valueOf(mTotalAmount)));
					mEditTextDateFrom.setText("");
					mEditTextDateTo.setText("");
					mEditTextEOSAmount.setText("");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// When the period overlaps, nothing is added to the lists or the table and the
				// inputs keep their values.
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
						getString(R.string.validation_date_overlap), false);
				isValid = false;
			}
		} else if (mStringDateFrom.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
					this.getString(R.string.validation_start_date), false);
			isValid = false;
		} else if (mStringDateTo.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
					this.getString(R.string.validation_end_date), false);
			isValid = false;
		} else if (mStringEOSAmount.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle,
					this.getString(R.string.validation_eos_amount), false);
			isValid = false;
			mEditTextEOSAmount.requestFocus();
		}
		return isValid;
	}

	// Method for refresh the Added Periods.
	public void resetPeriodData() {
		// Rebuilds every row from the lists, which is where rows get renumbered after a deletion.
		// It does not recompute mTotalAmount, because the clear handlers adjust it themselves.
		// With empty lists the header and total rows are hidden and no rows are added.
		mLinearLayoutTable.removeAllViews();

		if (mListFromDate.size() == 0) {
			mLinearLayoutTableTotal.setVisibility(View.GONE);
			mLinearLayoutTableHeader.setVisibility(View.GONE);
		}
		else{
			mLinearLayoutTableTotal.setVisibility(View.VISIBLE);
			mLinearLayoutTableHeader.setVisibility(View.VISIBLE);

		}

		for (int i = 0; i < mListFromDate.size(); i++) {

			mViewTable = LayoutInflater.from(mActivity).inflate(R.layout.row_calculate_table, null);

			final TextView mTextViewFrom = (TextView)mViewTable.
					findViewById(R.id.row_calculate_tabletextview_header_from);
			mTextViewFrom.setText(mActivity.mAllMethods.setReverseDateFormate(
					mListFromDate.get(i)));

			final TextView mTextViewTo = (TextView)mViewTable.
					findViewById(R.id.row_calculate_tabletextview_header_to);
			mTextViewTo.setText(mActivity.mAllMethods.setReverseDateFormate(
					mListToDate.get(i)));

			final TextView mTextViewPeriod = (TextView)mViewTable.
					findViewById(R.id.row_calculate_tabletextview_header_period);
			mTextViewPeriod.setText(mListEOSAmount.get(i));

			final TextView mTextViewSerialNumber = (TextView)mViewTable.
					findViewById(R.id.row_calculate_tabletextview_header_hash);
			mTextViewSerialNumber.setText(String.valueOf(i + 1));

			mLinearLayoutTable.addView(mViewTable);
			mLinearLayoutTableHeader.setVisibility(View.VISIBLE);
			mLinearLayoutTableTotal.setVisibility(View.VISIBLE);

			ImageView mImageClear = (ImageView) mViewTable.
					findViewById(R.id.row_calculate_table_button_clear);
			mImageClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Uses the same clear logic as rows created in addPeriodTime. Calling
					// resetPeriodData from inside the handler replaces this very row with newly
					// built ones.
					mTotalAmount -= Double.parseDouble(mTextViewPeriod.getText().toString());
					mTextViewTotalAmount.setText(mActivity.mAllMethods.twoDecimalPriceValue(String.valueOf(mTotalAmount)));

						int current=mListFromDate.indexOf(
								mActivity.mAllMethods.setDateFormate(mTextViewFrom.getText().toString()));

						mListFromDate.remove(current);
						mListToDate.remove(current);
						mListLastToDate.remove(mTextViewTo.getText().toString());
						mListEOSAmount.remove(current);

					resetPeriodData();
				}
			});
		}
	}

	/**
	 * Returns the screen to its initial state. Inputs are emptied, the birth date is reloaded from
	 * the profile, the table and header are hidden, the lists are replaced and the total is
	 * zeroed. The spinner goes back to position 0, which matches neither branch of its listener,
	 * so the payment inputs keep the values set here.
	 */
	public void resetData() {
		mEditTextDateFrom.setText("");
		mEditTextDateTo.setText("");
		mEditTextEOSAmount.setText("");

		mEditTextDownPayment.setText("");
		mEditTextRePaymentPeriod.setText("");
		mStringDateofBirth = mSharedPreferences.getString(
				getString(R.string.pref_profile_birthdate), "");
		mEditTextBirthDate.setText(mStringDateofBirth);
		mLinearLayoutTable.removeAllViews();
		mLinearLayoutTableHeader.setVisibility(View.GONE);
		mLinearLayoutTableTotal.setVisibility(View.GONE);
		mSpinnerTypeOfPayment.setSelection(0);
		mListFromDate = new ArrayList<>();
		mListToDate = new ArrayList<>();
		mListLastToDate = new ArrayList<>();
		mListEOSAmount = new ArrayList<>();
		mTotalAmount = 0;
	}

	/**
	 * Shows the age notice with one OK button. With isCallCalulate true, the calculation starts
	 * only after OK is pressed and after its own network check. With false the notice is
	 * informational only, since the period has already been added.
	 */
	public void showBelow18Dialog(final boolean isCallCalulate){

		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getTopTitle())
				.setMessage(getString(R.string.validation_above_18_years))
				.setNegativeButton(mActivity.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(isCallCalulate){
									if(mActivity.mAllMethods.check_Internet(mActivity)){
										mCalculatePS = new CalculatePS();
										mCalculatePS.execute("");
									}
									else{
										mActivity.mAllMethods.alertDialogForValidation(mActivity,
																mStringAlertTitle,
																getString(R.string.validation_internet_notavailable),
																false);
									}
								}
							}
						}).show();
	}

	/**
	 * Validation checks the birth date, then a chosen payment type, then the down payment and the
	 * repayment period. An empty down payment counts as 0, and OneTime forces the repayment period
	 * to "0", so for that type only the birth date and the type can fail here.
	 */
	public void SubmitData() {
		mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();
		mStringDownPayment = mEditTextDownPayment.getText().toString().trim();
		mStringRePaymentPeriod = mEditTextRePaymentPeriod.getText().toString().trim();
		// The spinner text read here is replaced below by the fixed value from listTypeOfPayment,
		// so the service receives that value, not the display text.
		mStringTypeOfPayment =  mSpinnerTypeOfPayment.getSelectedItem().toString();

		mStringDateFrom = mEditTextDateFrom.getText().toString().trim();
		mStringDateTo = mEditTextDateTo.getText().toString().trim();
		mStringEOSAmount = mEditTextEOSAmount.getText().toString().trim();

		if(mSpinnerTypeOfPayment.getSelectedItemPosition() == 2){
			mStringRePaymentPeriod = "0";
		}
		if(mStringDownPayment.length()==0){
			mStringDownPayment = "0";
		}
		if (mStringDateofBirth.length() > 0 && mStringDownPayment.length() > 0 &&
				mStringRePaymentPeriod.length() > 0 && mSpinnerTypeOfPayment.getSelectedItemPosition() > 0) {

			// For example, position 2 gives listTypeOfPayment[1], which is "OneTime".
			mStringTypeOfPayment = listTypeOfPayment[mSpinnerTypeOfPayment.getSelectedItemPosition() - 1];

			mStringDateofBirth=mActivity.mAllMethods.setDateFormate(
					mEditTextBirthDate.getText().toString().trim());

			// If the inputs hold a complete period, it is added first and the request follows only
			// when that add succeeds. Otherwise the periods already added are enough, and partly
			// filled inputs are ignored. With no periods at all, an alert asks for dates.
			if (mStringDateFrom.length() > 0 && mStringDateTo.length() > 0
					&& mStringEOSAmount.length() > 0) {
				boolean isValid=addPeriodTime();

				if(isValid){
					if(isBelow18){
						// The request waits until the user closes the age notice.
						showBelow18Dialog(true);
					}
					else{
						if (mActivity.mAllMethods.check_Internet(mActivity)) {
							mCalculatePS = new CalculatePS();
							mCalculatePS.execute("");
						} else {
							mActivity.mAllMethods.alertDialogForValidation(mActivity,
									mStringAlertTitle,
									getString(R.string.validation_internet_notavailable),
									false);
						}
					}

				}
			}
			else if (mListFromDate.size() > 0 && mListToDate.size() > 0) {
				//call web service
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					mCalculatePS = new CalculatePS();
					mCalculatePS.execute("");
				} else {
					mActivity.mAllMethods.alertDialogForValidation(mActivity,
							mStringAlertTitle,
							getString(R.string.validation_internet_notavailable),
							false);
				}
			} else if ((mStringDateFrom.length() == 0 || mStringDateTo.length() == 0
					|| mStringEOSAmount.length() == 0) && mListFromDate.size() == 0) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle,
						getString(R.string.validation_from_to_date),
						false);
			}
			mActivity.hideKeyboard(mButtonCalculate);
		}
		else if (mStringDateofBirth.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_dateofbirth),
					false);
		} else if (mSpinnerTypeOfPayment.getSelectedItemPosition() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_submission_type_payment),
					false);
		}
		else if (mStringDownPayment.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_downpayment),
					false);
			mEditTextDownPayment.requestFocus();
		}
		else if (mStringRePaymentPeriod.length() == 0) {
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_repayment),
					false);
			mEditTextRePaymentPeriod.requestFocus();
		}
	}

	/**
	 * Builds the result dialog from the fields the parser filled. The amount is formatted to two
	 * decimals and prefixed with "AED ", and both dates are converted by setDateFormate. For
	 * OneTime the end date row is hidden. The close button uses this fragment's onClick, which
	 * dismisses mDialogResult.
	 */
	public void ShowResultDialog() {

		View mView = mActivity.getLayoutInflater().inflate(R.layout.previous_result, null);
		mStringMonthlyInstallment = "AED " + mActivity.mAllMethods.twoDecimalPriceValue(
				mStringMonthlyInstallment);
		TextView mTextViewMonthlyInstallment = (TextView) mView.findViewById(
				R.id.previous_result_textview_value_monthly_installment);
		mTextViewMonthlyInstallment.setText(mStringMonthlyInstallment);

		TextView mTextViewStartDate = (TextView) mView.findViewById(
				R.id.previous_result_textview_value_installment_start_date);
		mTextViewStartDate.setText(setDateFormate(mStringResultStartDate));

		TextView mTextViewEndDate = (TextView) mView.findViewById(
				R.id.previous_result_textview_value_installment_end_date);
		mTextViewEndDate.setText(setDateFormate(mStringResultEndDate));
		TextView mTextViewEndDateLabel = (TextView) mView.findViewById(
				R.id.previous_result_textview_installment_end_date);
		if (mSpinnerTypeOfPayment.getSelectedItemPosition() == 2) {
			mTextViewEndDateLabel.setVisibility(View.GONE);
			mTextViewEndDate.setVisibility(View.GONE);
		}

		TextView mButtonClose = (TextView) mView.findViewById(
				R.id.previous_result_button_submit);
		mButtonClose.setOnClickListener(this);

		mDialogResult = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		mDialogResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogResult.setContentView(mView);
		mDialogResult.setCancelable(true);
		mDialogResult.show();

	}

	// Method for Open Date Picker Dialog
	public void OpenDatePickerDialog(EditText mEditText, long mDateMax, long mDateMin,
			int year, int month, int day) {
		// The method takes (max, min) but builds DatePickerFragment with (min, max). The month is
		// passed 1-based as typed, and year, month and day are 0 when there is no date to
		// preselect. setCancelable(false) stops back or an outside touch from dismissing the
		// picker.
		mDatePickerFragment = new DatePickerFragment(mEditText, mDateMin, mDateMax,
				year, month, day);
		mDatePickerFragment.setCancelable(false);
		mDatePickerFragment.show(mActivity.getFragmentManager(), "Date Picker");
	}

	@Override
	public void onClick(View v) {
		// Each date input opens a picker bounded by the other dates. The birth date may run up to
		// now, From from birth plus 16 years to the day before To, and To from the day after From.
		int id = v.getId();
		switch (id) {
			case R.id.fragment_calculate_previous_services_edittext_dateofbirth:

				Calendar mCalendar = Calendar.getInstance();
				// This sets the year to its own value, so mDateMax is the current moment.
				mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));

				long mDateMax=mCalendar.getTimeInMillis();

				mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();
				if(mStringDateofBirth.length()>0){
					String[] dateData = mStringDateofBirth.split("/");

					OpenDatePickerDialog(mEditTextBirthDate, mDateMax, 0,
							Integer.parseInt(dateData[2]),
							Integer.parseInt(dateData[1]),
							Integer.parseInt(dateData[0]));
				}
				else{
					OpenDatePickerDialog(mEditTextBirthDate, mDateMax, 0, 0, 0, 0);

				}


				break;
			case R.id.fragment_calculate_previous_services_edittext_from:

				mStringDateofBirth = mEditTextBirthDate.getText().toString().trim();
				mStringDateFrom = mEditTextDateFrom.getText().toString().trim();
				mStringDateTo = mEditTextDateTo.getText().toString().trim();

				if (mStringDateofBirth.length()>0) {
					// maxFromDate stays 0 when no To date is entered, and the preselect fields
					// stay 0 when no From date is entered. Both are passed to the picker
					// unchanged.
					long maxFromDate=0;
					int currentYear=0, currentMonth=0, currentDay=0;
					String[] dateData = mStringDateofBirth.split("/");
					Calendar mCalendarTo = Calendar.getInstance();
					// Birth date + 16 years at midnight. For 15/03/Y: set gives 15 March Y, +16
					// years gives 15 March Y+16.
					mCalendarTo.set(Integer.parseInt(dateData[2]), Integer.parseInt(dateData[1]) - 1,
							Integer.parseInt(dateData[0])
					);

					// Clearing the time fields makes the minimum the very start of that day rather
					// than the current time of day.
					mCalendarTo.set(Calendar.HOUR_OF_DAY, mCalendarTo.getMinimum(Calendar.HOUR_OF_DAY));
					mCalendarTo.set(Calendar.MINUTE, mCalendarTo.getMinimum(Calendar.MINUTE));
					mCalendarTo.set(Calendar.SECOND, mCalendarTo.getMinimum(Calendar.SECOND));
					mCalendarTo.set(Calendar.MILLISECOND, mCalendarTo.getMinimum(Calendar.MILLISECOND));

					mCalendarTo.add(Calendar.YEAR, 16);

					long minFromDate=mCalendarTo.getTimeInMillis();//16 Plus Year minDate



					// Date From if Date From is avaiable
					if (mStringDateFrom.length() > 0) {
						String[] dateDataFrom = mStringDateFrom.split("/");
						currentYear = Integer.parseInt(dateDataFrom[2]);
						currentMonth = Integer.parseInt(dateDataFrom[1]);
						currentDay = Integer.parseInt(dateDataFrom[0]);
					}
					// Date To if Date To is avaiable
					if (mStringDateTo.length()>0) {
						String[] dateMaxData = mStringDateTo.split("/");
						Calendar mCalendarMax = Calendar.getInstance();
						// The To date at the last millisecond of the day. One day is then removed,
						// so the latest From is the day before To. For 10/05/Y: 10 May -> 9 May Y,
						// 23:59:59.999.
						mCalendarMax.set(Integer.parseInt(dateMaxData[2]),
								Integer.parseInt(dateMaxData[1]) - 1,
								Integer.parseInt(dateMaxData[0]));

						mCalendarMax.set(Calendar.HOUR_OF_DAY, mCalendarMax.getMaximum(Calendar.HOUR_OF_DAY));
						mCalendarMax.set(Calendar.MINUTE, mCalendarMax.getMaximum(Calendar.MINUTE));
						mCalendarMax.set(Calendar.SECOND, mCalendarMax.getMaximum(Calendar.SECOND));
						mCalendarMax.set(Calendar.MILLISECOND, mCalendarMax.getMaximum(Calendar.MILLISECOND));

						mCalendarMax.add(Calendar.DATE, -1);
						maxFromDate=mCalendarMax.getTimeInMillis();
					}

					OpenDatePickerDialog(mEditTextDateFrom, maxFromDate, minFromDate,
							currentYear, currentMonth,currentDay);
				}
				else{
					mActivity.mAllMethods.alertDialogForValidation(mActivity,
							mStringAlertTitle,
							getString(R.string.validation_dateofbirth),
							false);
				}

				break;
			case R.id.fragment_calculate_previous_services_edittext_to:

				mStringDateTo = mEditTextDateTo.getText().toString().trim();
				// The To picker needs a From date. Its minimum is midnight of the day after From,
				// and its maximum is passed as 0.
				if (mEditTextDateFrom.getText().toString().trim().length() > 0) {
					String[] dateData = mEditTextDateFrom.getText().toString().split("/");
					Calendar mCalendarTo = Calendar.getInstance();
					mCalendarTo.set(Integer.parseInt(dateData[2]),
							Integer.parseInt(dateData[1])-1,
							Integer.parseInt(dateData[0]));

					mCalendarTo.set(Calendar.HOUR_OF_DAY, mCalendarTo.getMinimum(Calendar.HOUR_OF_DAY));
					mCalendarTo.set(Calendar.MINUTE, mCalendarTo.getMinimum(Calendar.MINUTE));
					mCalendarTo.set(Calendar.SECOND, mCalendarTo.getMinimum(Calendar.SECOND));
					mCalendarTo.set(Calendar.MILLISECOND, mCalendarTo.getMinimum(Calendar.MILLISECOND));

					mCalendarTo.add(Calendar.DATE,1);



					if (mStringDateTo.length()>0) {
						String[] dateDataFrom = mStringDateTo.split("/");
						// An existing To date is offered for preselection, with the month as
						// typed.
						OpenDatePickerDialog(mEditTextDateTo,0, mCalendarTo.getTimeInMillis(),
								Integer.parseInt(dateDataFrom[2]),
								Integer.parseInt(dateDataFrom[1]),
								Integer.parseInt(dateDataFrom[0]));
					}
					else{
						OpenDatePickerDialog(mEditTextDateTo, 0, mCalendarTo.getTimeInMillis(),
								0, 0, 0);

					}

				}
				else{
					mActivity.mAllMethods.alertDialogForValidation(mActivity,
							mStringAlertTitle,
							getString(R.string.validation_start_date),
							false);
				}
				break;

			case R.id.fragment_calculate_previous_services_button_add:

				// addPeriodTime resets isBelow18 itself, so the notice appears only when this add
				// set it. The period stays added either way.
				addPeriodTime();



				if(isBelow18){
					showBelow18Dialog(false);
				}
				// call for add
				break;
			case R.id.fragment_calculate_previous_services_button_calculate:
				// call for calcualte
				SubmitData();
				break;
			case R.id.fragment_calculate_previous_services_button_reset:
				// call for reset
				resetData();
				break;

			case R.id.previous_result_button_submit:
				// close the result dialog

				mDialogResult.dismiss();
				break;
		}
	}

	/**
	 * Parses a service timestamp of the form year-month-dayThh:mm:ss and reformats it, so month 04
	 * and day 01 give "April 01, " followed by the four-digit year. Locale.US keeps English month
	 * names whatever the device language.
	 */
	public String setDateFormate(String strDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		return formatter.format(date);
	}

	// (total amount - down payment) / re-payment period
	public String getMonthlyInstallments() {
		// For OneTime the whole total is the single payment. Otherwise a total of 12000, a down
		// payment of 2000 and 10 months give (12000 - 2000) / 10 = 1000. The pattern "##.##" keeps
		// at most two decimals and drops trailing zeros, so 1000.5 prints as "1000.5" and 1000.0
		// as "1000". The separator follows the device locale.
		double mTotalEOSAmount = mTotalAmount;
		double mDownPayment = Double.parseDouble(mStringDownPayment);
		double mRePaymentPeriod = Double.parseDouble(mStringRePaymentPeriod);

		double mMonthlyInstallment;
		if (mSpinnerTypeOfPayment.getSelectedItemPosition() == 2) {
			mMonthlyInstallment = mTotalEOSAmount;
		} else
			mMonthlyInstallment = (mTotalEOSAmount - mDownPayment) / mRePaymentPeriod;
		return new DecimalFormat("##.##").format(mMonthlyInstallment);
	}

	/**
	 * Returns the first day of next month as d/M/yyyy without zero padding. For isEnd it returns
	 * the first day of the month that is 1 + period months ahead, treating a period of 0 as 1. In
	 * March with a 12-month period, the start is 1/4 of this year and the end is 1/4 of next year.
	 * mStringRePaymentPeriod must hold digits or parseInt throws.
	 */
	public String getStartEndDate(boolean isEnd) {

		int mRePaymentPeriod = Integer.parseInt(mStringRePaymentPeriod),
				addMonth = 1;

		if (isEnd) {
			if (mRePaymentPeriod == 0)
				mRePaymentPeriod = 1;
			addMonth += mRePaymentPeriod;
		}

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.MONTH, addMonth);
		// Setting the day to 1 after adding months means month-end clamping never changes which
		// month is returned.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		return new StringBuilder().append(day).append("/").
				append(month + 1).append("/").append(year).toString();
	}


	/**
	 * Turns each stored period back into day/month/year and compares it with the new range, whose
	 * end arrives already one day past the typed end. A stored period conflicts when the new start
	 * falls inside it, or when the new range starts at or before its start and reaches it. The
	 * third bounds test below is a further conflict case. The loop stops at the first conflict,
	 * and with no stored periods the result is false.
	 */
	public boolean checkOverLapDate(Calendar fromDate, Calendar toDate) {
		boolean isOverLap = false;

		for (int i = 0; i < mListFromDate.size(); i++) {

			String mStringDateFrom =
					mActivity.mAllMethods.setReverseDateFormate(mListFromDate.get(i));

			String mStringDateTo =
					mActivity.mAllMethods.setReverseDateFormate(mListToDate.get(i));

			String[] dateDataFrom = mStringDateFrom.split("/");
			Calendar mCalendarFrom = Calendar.getInstance();
			mCalendarFrom.set(Integer.parseInt(dateDataFrom[2]),
					Integer.parseInt(dateDataFrom[1]) - 1, Integer.parseInt(dateDataFrom[0]));

			String[] dateDataTo = mStringDateTo.split("/");
			Calendar mCalendarTo = Calendar.getInstance();
			mCalendarTo.set(Integer.parseInt(dateDataTo[2]), Integer.parseInt(dateDataTo[1]) - 1,
					Integer.parseInt(dateDataTo[0]));
			if (fromDate.getTimeInMillis() >= mCalendarFrom.getTimeInMillis() &&
					fromDate.getTimeInMillis() <= mCalendarTo.getTimeInMillis()) {
				isOverLap = true;
				break;
			} else if (fromDate.getTimeInMillis() <= mCalendarFrom.getTimeInMillis() &&
					toDate.getTimeInMillis() >= mCalendarFrom.getTimeInMillis()) {
				isOverLap = true;
				break;
			} else if (fromDate.getTimeInMillis() >= mCalendarTo.getTimeInMillis() &&
					toDate.getTimeInMillis() <= mCalendarTo.getTimeInMillis()) {
				isOverLap = true;
				break;
			}
		}

		return isOverLap;
	}

	/**
	 * Runs one calculation request. onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread. The worker writes shared fragment fields (repayment
	 * period, result strings, isDataRecieved), and onPostExecute reads them after doInBackground
	 * returns.
	 */
	public class CalculatePS extends AsyncTask<String, Void, Void> {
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
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Without a connection nothing is sent, isDataRecieved stays false and the error
				// alert follows.
				if (mActivity.mAllMethods.check_Internet(mActivity)) {
					// The service always receives at least 1 month. OneTime's "0" is rewritten to
					// "1" in the shared field itself, so later reads of mStringRePaymentPeriod
					// also see "1".
					if(mStringRePaymentPeriod.equalsIgnoreCase("0")){
						mStringRePaymentPeriod="1";
					}
					// The total is cast to long, which drops any fraction, so 1500.75 is sent as
					// "1500".
					response =mWebService.getDateAndAmountForPS(
									String.valueOf((long) mTotalAmount),
									mStringTypeOfPayment,
									mStringDownPayment,
									mStringRePaymentPeriod
									);
					// The reply is parsed as XML by ParsePSDateAndAmount, which writes the result
					// fields directly and sets isDataRecieved when it meets CalculateResult.
					SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
					SAXParser mSAXParser = mSaxParserFactory.newSAXParser();
					XMLReader mXMLReader = mSAXParser.getXMLReader();
					// Resolve external entities to empty content
					mXMLReader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					ParsePSDateAndAmount mParsePSDateAndAmount = new ParsePSDateAndAmount();
					mXMLReader.setContentHandler(mParsePSDateAndAmount);
					InputSource inputSourceNew = new InputSource();
					inputSourceNew.setEncoding("UTF-8");
					inputSourceNew.setCharacterStream(new StringReader(response));
					mXMLReader.parse(inputSourceNew);
				}
			} catch (Exception e) {
				// A failure in the call or the parse is only logged. isDataRecieved keeps whatever
				// value it had reached, and that value decides what onPostExecute shows.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			mProgressDialog.dismiss();
			if (isDataRecieved) {
				ShowResultDialog();
			} else {

				// The alert shows strErrorCode when it already holds text. Otherwise it shows the
				// generic failure string, which then stays in strErrorCode.
				if (strErrorCode.length() <= 0) {
					strErrorCode = getString(R.string.alert_sent_failed);
				}
				mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, strErrorCode, false);
			}
		}
	}

	/**
	 * SAX handler for a reply whose result element is CalculatePSResult. It copies each known
	 * tag's text into the matching fragment field and maps ErrorCode to a user message.
	 */
	public class ParsePS extends DefaultHandler {
		public Context mContext;

		Boolean currentElement = false;
		String currentValue = "", currentTag = "";

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			// Each element start drops the text collected for the previous element.
			currentValue = "";
			currentElement = true;
			currentTag = localName;

			if (currentTag.equalsIgnoreCase("CalculatePSResult")) {
				isDataRecieved = true;
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// currentTag is not cleared here. Text after an end tag, such as whitespace, is
			// therefore not appended, but it still reassigns the last tag's field with that
			// field's complete text.
			currentElement = false;

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement) {

				// SAX may deliver one element's text in several chunks. Appending and reassigning
				// on each call leaves the field holding the full text once the last chunk arrives.
				currentValue = currentValue + new String(ch, start, length);
			}
			if (currentTag.equalsIgnoreCase("EndDate")) {
				mStringResultEndDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("StartDate")) {
				mStringResultStartDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("MonthlyPayment")) {
				mStringMonthlyInstallment = currentValue;
			} else if (currentTag.equalsIgnoreCase("Balance")) {
				mStringRemainingBalance = currentValue;
			} else if (currentTag.equalsIgnoreCase("TotalDownPayment")) {
				mStringAmountRecieved = currentValue;
			} else if (currentTag.equalsIgnoreCase("isSuccess")) {
				strIsSucess = currentValue;
			} else if (currentTag.equalsIgnoreCase("ErrorCode")) {
				strErrorCode = currentValue;
				// Only "ConflictAgeOfJoining" gets its own message, and any other code becomes the
				// generic failure text. The mapping runs on the text collected so far, on every
				// chunk.
				if (strErrorCode.equalsIgnoreCase("ConflictAgeOfJoining")) {
					strErrorCode = getString(R.string.validation_confict_age_of_joining);
				}
				else {
					strErrorCode = getString(R.string.alert_sent_failed);
				}
			}
		}
	}

	/**
	 * Handler that CalculatePS parses the reply with. CalculateResult is its success marker, and
	 * it copies PaymentEndDate, PaymentStartDate and TotalAmount into the fields ShowResultDialog
	 * reads. TotalAmount goes into the field that is shown as the monthly amount.
	 */
	public class ParsePSDateAndAmount extends DefaultHandler {
		public Context mContext;

		Boolean currentElement = false;
		String currentValue = "", currentTag = "";

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			currentValue = "";
			currentElement = true;
			currentTag = localName;

			// Success depends only on this element starting, not on its content.
			if (currentTag.equalsIgnoreCase("CalculateResult")) {
				isDataRecieved = true;
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement) {

				// Uses the same chunk-accumulation rule as ParsePS. Text of tags other than the
				// three below is collected but not stored anywhere.
				currentValue = currentValue + new String(ch, start, length);
			}
			if (currentTag.equalsIgnoreCase("PaymentEndDate")) {
				mStringResultEndDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("PaymentStartDate")) {
				mStringResultStartDate = currentValue;
			} else if (currentTag.equalsIgnoreCase("TotalAmount")) {
				mStringMonthlyInstallment = currentValue;
			}
		}
	}


	/**
	 * Input filter that keeps an integer field within the range between min and max, with the
	 * bounds accepted in either order.
	 */
	public class setMinMaxValue implements InputFilter {
		private int min=0, max=0;

		public setMinMaxValue(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * A non-numeric string makes this constructor throw NumberFormatException.
		 */
		public setMinMaxValue(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			// The candidate value is the current text with the typed text appended, whatever the
			// cursor position. With bounds 1 to 60, "6" plus "1" gives 61, which is rejected by
			// returning "". "5" plus "0" gives 50, which is kept by returning null. A lone "0"
			// fails, and so does any non-digit, through NumberFormatException. On deletion the
			// source is empty, so the check uses the text as it was before the deletion.
			try {
				// Reject input outside the min-max range
				int input = Integer.parseInt(dest.toString() + source.toString());
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) { }
			return "";
		}

		private boolean isInRange(int min, int max, int value) {
			boolean inRange = true;
			// When max is not greater than min, the bounds are treated as swapped, so (60, 1)
			// behaves like (1, 60). Equal bounds accept only that one value.
			if (max > min) {
				if (value < min || value > max) {
					inRange = false;
				}
			} else {
				if (value < max || value > min) {
					inRange = false;
				}
			}
			return inRange;
		}
	}
}

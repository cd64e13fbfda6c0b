/*
 * Lets the user view and edit a profile kept in the application's shared preferences. onCreateView
 * inflates the form, takes the preferences and editor from MyApplication, wires the fields and
 * calls setData to prefill them from stored values. Submit validates every required field, writes
 * the trimmed values through the editor and shows a thank-you dialog once the commit succeeds.
 * Reset only clears the on-screen form. onActivityCreated runs after onCreateView, so it can use
 * parentLayout and set the title that the validation dialogs reuse.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

public class UserProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view of the inflated layout; onActivityCreated may tint it with the "color" argument.
     */
    ScrollView parentLayout;
    EditText mEditTextName, mEditTextEmail, mEditTextNumber, mEditTextDateofBirth, mEditTextCountryCode, mEditTextAreaCode, mEditTextPObox;
    TextView mButtonSubmit, mButtonReset;
    Spinner mSpinnerEmirate, mSpinnerGender;

    /**
     * Working copies of the form values, filled from preferences in setData and from the fields in
     * SubmitData; mStringAlertTitle is set in onActivityCreated and used as the title of every
     * validation dialog.
     */
    String mStringAlertTitle, mStringName, mStringGender, mStringEmail, mStringNumber, mStringDateofBirth, mStringEmirate, mStringPObox;

    MainHomeActivity mActivity;
    MyApplication mMyApplication;
    /**
     * Shared with MyApplication rather than created here, so the edits below go through the
     * application's own editor instance.
     */
    SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPreferences;
    String mStringCountryCode, mStringAreaCode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the layout keeps its own background.
            parentLayout.setBackgroundColor(bundle.getInt("color"));
        }

        mActivity = (MainHomeActivity) getActivity();

        mStringAlertTitle = getString(R.string.title_profile);

        mActivity.setTopTitle(mStringAlertTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        parentLayout = (ScrollView) view.findViewById(R.id.fragment_root);

        mActivity = (MainHomeActivity) getActivity();

        mMyApplication = (MyApplication) mActivity.getApplication();
        mSharedPreferences = mMyApplication.mSharedPreferences;
        mEditor = mMyApplication.mEditor;

        // Top icon is hidden and help icon shown while this screen is active.
        mActivity.visiblityTopIcon(View.INVISIBLE);
        mActivity.visiblityTopHelpIcon(View.VISIBLE);
        mActivity.hideKeyboardOnTouch(view);

        mSpinnerEmirate = (Spinner) view.findViewById(R.id.fragment_user_profile_spinner_emirate);
        // Position 0 of each spinner is treated as "nothing chosen": SubmitData rejects it and
        // resetData returns to it.
        mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerEmirate, R.array.list_emirate);

        mSpinnerGender = (Spinner) view.findViewById(R.id.fragment_user_profile_spinner_gender);
        mActivity.mAllMethods.setSpinnerAdapter(mActivity, mSpinnerGender, R.array.list_gender);

        mEditTextName = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_name);
        mActivity.mAllMethods.onlyNameFilter(mEditTextName);
        mEditTextEmail = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_email);
        mEditTextNumber = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_mobile);
        mEditTextCountryCode = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_country_code);
        // Moves focus to the area code once three or more non-blank characters are typed. The
        // watcher refers to mEditTextAreaCode, which is assigned a few lines below; it only runs
        // on a later text change, by which time the field is set.
        mEditTextCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Also fires when setData fills the field, so a saved profile leaves focus moved
                // along these fields.
                if (mEditTextCountryCode.getText().toString().trim().length() >= 3) {
                    mEditTextAreaCode.requestFocus();
                }

            }
        });
        mEditTextAreaCode = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_area_code);
        mEditTextAreaCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Two or more characters move focus on to the mobile number, e.g. typing "05"
                // jumps to the number field.
                if (mEditTextAreaCode.getText().toString().trim().length() >= 2) {
                    mEditTextNumber.requestFocus();
                }

            }
        });
        mEditTextDateofBirth = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_dateofbirth);
        // The date of birth is chosen through a picker dialog opened in onClick rather than typed.
        mEditTextDateofBirth.setOnClickListener(this);
        mEditTextPObox = (EditText) view.findViewById(R.id.fragment_user_profile_edittext_po);

        mButtonSubmit = (TextView) view.findViewById(R.id.fragment_user_profile_button_submit);
        mButtonSubmit.setOnClickListener(this);

        mButtonReset = (TextView) view.findViewById(R.id.fragment_user_profile_button_reset);
        mButtonReset.setOnClickListener(this);

        // Must come after every view lookup above, because setData writes into all of these fields
        // and spinners.
        setData();

        return view;
    }

    /**
     * Reads each profile value with an empty-string default, so a first run leaves every field
     * blank.
     */
    public void setData() {

        mStringName = mSharedPreferences.getString(getString(R.string.pref_profile_name), "");
        mStringEmail = mSharedPreferences.getString(getString(R.string.pref_profile_email), "");
        mStringNumber = mSharedPreferences.getString(getString(R.string.pref_profile_mobile), "");
        mStringCountryCode = mSharedPreferences.getString(getString(R.string.pref_profile_country), "");
        mStringAreaCode = mSharedPreferences.getString(getString(R.string.pref_profile_area), "");
        mStringDateofBirth = mSharedPreferences.getString(getString(R.string.pref_profile_birthdate), "");
        mStringPObox = mSharedPreferences.getString(getString(R.string.pref_profile_pobox), "");
        mStringEmirate = mSharedPreferences.getString(getString(R.string.pref_profile_emirate), "");

        // Spinner choices are stored as the position index in text form, e.g. "2" selects the
        // third entry; an empty value keeps the default position. A stored value that is not a
        // number makes parseInt throw NumberFormatException.
        if (!mStringEmirate.equalsIgnoreCase("")) {
            mSpinnerEmirate.setSelection(Integer.parseInt(mStringEmirate));
        }

        mStringGender = mSharedPreferences.getString(getString(R.string.pref_profile_gender), "");

        if (!mStringGender.equalsIgnoreCase("")) {
            mSpinnerGender.setSelection(Integer.parseInt(mStringGender));
        }


        mEditTextName.setText(mStringName);
        mEditTextEmail.setText(mStringEmail);
        mEditTextNumber.setText(mStringNumber);

        mEditTextDateofBirth.setText(mStringDateofBirth);
        mEditTextPObox.setText(mStringPObox);
        mEditTextCountryCode.setText(mStringCountryCode);
        mEditTextAreaCode.setText(mStringAreaCode);
    }

    /**
     * Values are trimmed before checking and storing, so input of only spaces counts as empty.
     */
    public void SubmitData() {
        mStringName = mEditTextName.getText().toString().trim();
        mStringEmail = mEditTextEmail.getText().toString().trim();
        mStringNumber = mEditTextNumber.getText().toString().trim();
        mStringCountryCode = mEditTextCountryCode.getText().toString().trim();
        mStringAreaCode = mEditTextAreaCode.getText().toString().trim();
        mStringDateofBirth = mEditTextDateofBirth.getText().toString().trim();
        mStringPObox = mEditTextPObox.getText().toString().trim();

        // The format check is delegated to the activity's helper; its result feeds both the
        // combined test and the later error branch.
        boolean isEmailValid = mActivity.mAllMethods.checkEmail(mStringEmail);

        // All required rules in one test: name, email and date non-empty, number of at least 7
        // characters, country code of at least 3, area code of at least 2, a valid email and a
        // real choice in both spinners. The PO box is optional and is stored even when empty.
        if (mStringName.length() > 0 && mStringEmail.length() > 0 && mStringNumber.length() >= 7 && mStringDateofBirth.length() > 0 && mStringCountryCode.length() >= 3 && mStringAreaCode.length() >= 2 && isEmailValid && mSpinnerGender.getSelectedItemPosition() > 0 && mSpinnerEmirate.getSelectedItemPosition() > 0) {

            mEditor.putString(getString(R.string.pref_profile_name), mStringName);
            mEditor.putString(getString(R.string.pref_profile_country), mStringCountryCode);
            mEditor.putString(getString(R.string.pref_profile_area), mStringAreaCode);
            mEditor.putString(getString(R.string.pref_profile_gender), String.valueOf(mSpinnerGender.getSelectedItemPosition()));
            mEditor.putString(getString(R.string.pref_profile_email), mStringEmail);
            mEditor.putString(getString(R.string.pref_profile_mobile), mStringNumber);
            mEditor.putString(getString(R.string.pref_profile_birthdate), mStringDateofBirth);
            mEditor.putString(getString(R.string.pref_profile_pobox), mStringPObox);
            // Spinners are saved by position, matching how setData restores them.
            mEditor.putString(getString(R.string.pref_profile_emirate), String.valueOf(mSpinnerEmirate.getSelectedItemPosition()));

            // commit writes synchronously and returns whether it succeeded, so the thank-you
            // dialog appears only when the profile was stored.
            if (mEditor.commit()) {
                mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_thank_you), true);
            }

            // Runs for every input that passes validation, whether or not the commit succeeded.
            mActivity.hideKeyboard(mButtonSubmit);

        } else if (mStringName.length() == 0) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_name), false);
            mEditTextName.requestFocus();
        } else if (mSpinnerGender.getSelectedItemPosition() == 0) {
            // Spinners get no requestFocus call, unlike the text fields.
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_gender), false);
        } else if (mStringDateofBirth.length() == 0) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_dateofbirth), false);
            mEditTextDateofBirth.requestFocus();
        } else if (mStringCountryCode.length() < 3) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_country_code), false);
            mEditTextCountryCode.requestFocus();
        } else if (mStringAreaCode.length() < 2) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_area_code), false);
            mEditTextAreaCode.requestFocus();
        } else if (mStringNumber.length() < 7) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_phone), false);
            mEditTextNumber.requestFocus();
        } else if (mStringEmail.length() == 0) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_email), false);
            mEditTextEmail.requestFocus();
        } else if (!isEmailValid) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_email_valid), false);
            mEditTextEmail.requestFocus();
        } else if (mSpinnerEmirate.getSelectedItemPosition() == 0) {
            mActivity.mAllMethods.alertDialogForValidation(mActivity, mStringAlertTitle, getString(R.string.validation_emirate), false);
        }
    }

    /**
     * Only the form is cleared; stored preferences stay unchanged until the next successful
     * submit, so reopening the screen restores the saved profile.
     */
    public void resetData() {
        mEditTextName.setText("");
        mEditTextDateofBirth.setText("");
        mEditTextNumber.setText("");
        mEditTextEmail.setText("");
        mEditTextPObox.setText("");
        mEditTextCountryCode.setText("");
        mEditTextAreaCode.setText("");
        mSpinnerGender.setSelection(0);
        mSpinnerEmirate.setSelection(0);
    }

    @Override
    public void onClick(View v) {

        // Shared by the switch cases and assigned only in the date case.
        Calendar mCalendar;
        DatePickerFragment newFragment;
        String[] dateData;

        switch (v.getId()) {

            case R.id.fragment_user_profile_edittext_dateofbirth:
                mCalendar = Calendar.getInstance();
                mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
                // The existing text decides whether the picker starts from the current date of
                // birth or from zeros.
                mStringDateofBirth = mEditTextDateofBirth.getText().toString().trim();

                if (mStringDateofBirth.length() > 0) {
                    // Expects day/month/year text: "15/04/1990" splits into ["15","04","1990"] and
                    // is passed as 1990, 4, 15. Text with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    dateData = mStringDateofBirth.split("/");
                    newFragment = new DatePickerFragment(mEditTextDateofBirth, 0, mCalendar.getTimeInMillis(), Integer.parseInt(dateData[2]), Integer.parseInt(dateData[1]), Integer.parseInt(dateData[0]));
                } else {
                    // Zeros are passed when no date has been chosen yet.
                    newFragment = new DatePickerFragment(mEditTextDateofBirth, 0, mCalendar.getTimeInMillis(), 0, 0, 0);
                }

                // The dialog cannot be dismissed with back or by touching outside it.
                newFragment.setCancelable(false);
                // Shown through the activity's framework fragment manager, not this support
                // fragment's child manager.
                newFragment.show(mActivity.getFragmentManager(), "Date Picker");

                break;

            case R.id.fragment_user_profile_button_submit:
                SubmitData();
                break;

            case R.id.fragment_user_profile_button_reset:
                resetData();
                break;
        }
    }
}

/*
 * Exercises the form screens (user profile, suggestions, request tracking and request number
 * recovery) by typing into views, choosing spinner positions and clicking buttons. It then reads
 * the resulting alerts, fragments and saved preferences. The static helpers are shared with
 * CalculatorsTest: type sets text without idling, while select, click and pressAlertButton idle
 * the main looper so that listeners and posted work run before the next step. saveProfile writes
 * profile preferences before the app starts. submitSuggestion calls WebService directly to create
 * a stored request, which the tracking and recovery tests then look up.
 */
package ae.gov.evtavik;

import static ae.gov.evtavik.AppTestSupport.alertMessage;
import static ae.gov.evtavik.AppTestSupport.current;
import static ae.gov.evtavik.AppTestSupport.idle;
import static ae.gov.evtavik.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ae.gov.evtavik.fragments.DatePickerFragment;
import ae.gov.evtavik.fragments.HomeFragment;
import ae.gov.evtavik.fragments.SuggestionsFragment;
import ae.gov.evtavik.fragments.TrackResultFragment;
import ae.gov.evtavik.fragments.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile, suggestions, tracking and request number recovery, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Sets the text directly and does not idle. Work the change posts runs at the next idle from
     * another helper.
     */
    static void type(MainHomeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles so the selection listener, and anything it posts, has run before the test goes on.
     */
    static void select(MainHomeActivity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Idles after the click, so handlers and dialogs it posts are in place when the next line
     * runs.
     */
    static void click(MainHomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(MainHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void pressAlertButton(int which) {
        // Presses a button of the newest alert. This throws if no alert was shown or it lacks that
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file named by the pref_key string resource, opened in private mode.
        return app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    /** A saved profile, which the forms take their contact fields from. */
    static void saveProfile(String email, String language) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before the activity is built. The
        // first run is also marked as done.
        prefs().edit().putString(app.getString(R.string.pref_profile_name), "Sara Ali")
                .putString(app.getString(R.string.pref_profile_email), email)
                .putString(app.getString(R.string.pref_profile_country), "971")
                .putString(app.getString(R.string.pref_profile_area), "50")
                .putString(app.getString(R.string.pref_profile_mobile), "1234567")
                .putString(app.getString(R.string.pref_profile_emirate), "2")
                .putString(app.getString(R.string.pref_profile_birthdate), "1/1/1980")
                .putString(app.getString(R.string.pref_profile_gender), "1")
                .putString(app.getString(R.string.pref_lag), language)
                .putBoolean(app.getString(R.string.pref_is_first_time), false).commit();
    }

    /** Stores a suggestion on the services stand-in and returns its tracking number. */
    static String submitSuggestion(MainHomeActivity activity, String email) {
        // Creates a request through the services with no screen involved. Every unused field is an
        // empty string, and the array argument is empty.
        String answer = new WebService(activity).getFeedbackSubmitFeedback("Suggestion", "Sara Ali", email, "Dubai", "",
                "971", "50", "7654321", "", "", "", "", "", "", "", "More offices", "", "Retirement", new String[0], "", "",
                "", "", "");
        // Keeps only the text between the TrackingNumber tags. An answer without the tag comes
        // back whole.
        return answer.replaceAll(".*<TrackingNumber>(.*)</TrackingNumber>.*", "$1");
    }

    static void openService(MainHomeActivity activity, int row) {
        // Selects the services tab through the activity, then clicks a list row by position. In
        // these tests 0 is end of service, 1 previous service, 2 tracking and 3 request number.
        activity.selectServiceTab();
        idle();
        ((ListView) activity.findViewById(R.id.fragment_services_listview)).performItemClick(null, row, row);
        idle();
    }

    @Test
    public void profileIsSavedShownAgainAndResetClearsOnlyTheForm() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        click(activity, R.id.header_imageview_option);
        assertTrue(current(activity) instanceof UserProfileFragment);

        type(activity, R.id.fragment_user_profile_edittext_name, "Sara1 Ali");
        // The digit is dropped from the field, so the typed name reads back without it.
        assertEquals("Sara Ali", text(activity, R.id.fragment_user_profile_edittext_name));
        select(activity, R.id.fragment_user_profile_spinner_gender, 2);
        // Clicking the birth date field shows the picker fragment under the tag "Date Picker".
        // Calling onDateSet directly takes the place of a user's choice.
        click(activity, R.id.fragment_user_profile_edittext_dateofbirth);
        DatePickerFragment picker = (DatePickerFragment) activity.getFragmentManager().findFragmentByTag("Date Picker");
        // DatePicker months count from 0, so month 2 is March, which the field shows as 3 in
        // day/month/year order.
        picker.onDateSet(null, 1990, 2, 5);
        assertEquals("5/3/1990", text(activity, R.id.fragment_user_profile_edittext_dateofbirth));
        type(activity, R.id.fragment_user_profile_edittext_country_code, "971");
        type(activity, R.id.fragment_user_profile_edittext_area_code, "50");
        type(activity, R.id.fragment_user_profile_edittext_mobile, "1234567");
        type(activity, R.id.fragment_user_profile_edittext_email, "sara@example.com");
        select(activity, R.id.fragment_user_profile_spinner_emirate, 1);
        click(activity, R.id.fragment_user_profile_button_submit);
        // Valid fields give the thank-you alert, and its positive button leads back to the home
        // fragment.
        assertEquals(activity.getString(R.string.validation_thank_you), alertMessage());
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(current(activity) instanceof HomeFragment);

        click(activity, R.id.header_imageview_option);
        // Reopening the profile reloads the saved values into the form, including the gender
        // spinner position.
        assertEquals("Sara Ali", text(activity, R.id.fragment_user_profile_edittext_name));
        assertEquals("5/3/1990", text(activity, R.id.fragment_user_profile_edittext_dateofbirth));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.fragment_user_profile_spinner_gender)).getSelectedItemPosition());

        // Reset clears only the visible fields. The saved name stays in preferences.
        click(activity, R.id.fragment_user_profile_button_reset);
        assertEquals("", text(activity, R.id.fragment_user_profile_edittext_name));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.fragment_user_profile_spinner_gender)).getSelectedItemPosition());
        assertEquals("Sara Ali", prefs().getString(activity.getString(R.string.pref_profile_name), ""));

        // A color in the arguments bundle becomes the background of the fragment's root view,
        // which is read back as a ColorDrawable.
        Bundle colored = new Bundle();
        colored.putInt("color", Color.WHITE);
        activity.onReplaceFragment(new UserProfileFragment(), colored);
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.fragment_root).getBackground()).getColor());
    }

    @Test
    public void profileReportsTheFirstMissingFieldInOrder() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        click(activity, R.id.header_imageview_option);
        // Each row holds the alert expected while a field is missing or wrong, that field's view,
        // and the value that fixes it. Rows follow the order the form checks, so each submit
        // reports the next failing field. The email rows first give an address without a dot after
        // the at sign, which draws the valid-email alert.
        Object[][] steps = {
                { R.string.validation_name, R.id.fragment_user_profile_edittext_name, "Sara" },
                { R.string.validation_gender, R.id.fragment_user_profile_spinner_gender, 1 },
                { R.string.validation_dateofbirth, R.id.fragment_user_profile_edittext_dateofbirth, "5/3/1990" },
                { R.string.validation_country_code, R.id.fragment_user_profile_edittext_country_code, "971" },
                { R.string.validation_area_code, R.id.fragment_user_profile_edittext_area_code, "50" },
                { R.string.validation_phone, R.id.fragment_user_profile_edittext_mobile, "1234567" },
                { R.string.validation_email, R.id.fragment_user_profile_edittext_email, "sara@example" },
                { R.string.validation_email_valid, R.id.fragment_user_profile_edittext_email, "sara@example.com" },
                { R.string.validation_emirate, R.id.fragment_user_profile_spinner_emirate, 3 } };
        for (Object[] step : steps) {
            click(activity, R.id.fragment_user_profile_button_submit);
            assertEquals(activity.getString((Integer) step[0]), alertMessage());
            // The alert is dismissed so the next alertMessage waits for a newly shown alert and
            // does not return this one again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // String values are typed into text fields. Integers select spinner positions.
            if (step[2] instanceof String)
                type(activity, (Integer) step[1], (String) step[2]);
            else
                select(activity, (Integer) step[1], (Integer) step[2]);
        }
        click(activity, R.id.fragment_user_profile_button_submit);
        assertEquals(activity.getString(R.string.validation_thank_you), alertMessage());
    }

    @Test
    public void suggestionIsStoredAndItsTrackingNumberCopied() throws Exception {
        saveProfile("sara.suggest@example.com", "en");
        MainHomeActivity activity = AppTestSupport.startApp();
        click(activity, R.id.fragment_home_linear_suggestions);
        Spinner types = (Spinner) activity.findViewById(R.id.fragment_suggestions_spinner_type);
        // The type spinner is filled from a services request, so the test waits for its adapter.
        waitFor(() -> types.getAdapter() != null);
        assertEquals("Suggestion", types.getAdapter().getItem(2));
        assertEquals("a title with an entity is one item", 5, types.getAdapter().getCount());
        assertEquals("Follow up", types.getAdapter().getItem(4));
        // The email field is prefilled from the saved profile.
        assertEquals("sara.suggest@example.com", text(activity, R.id.fragment_suggestions_edittext_email));

        click(activity, R.id.fragment_suggestions_button_submit);
        assertEquals(activity.getString(R.string.validation_submission_type), alertMessage());
        select(activity, R.id.fragment_suggestions_spinner_type, 2);
        select(activity, R.id.fragment_suggestions_spinner_subject, 2);
        click(activity, R.id.fragment_suggestions_button_submit);
        assertEquals(activity.getString(R.string.validation_notes), alertMessage());

        type(activity, R.id.fragment_suggestions_edittext_notes, "Please open more offices");
        activity.findViewById(R.id.fragment_suggestions_button_submit).setClickable(true);
        click(activity, R.id.fragment_suggestions_button_submit);
        String message = alertMessage();
        // The success message is the tracking number label, a line break, then the number, which
        // starts with PF. The number is taken from after the first line break.
        assertTrue(message, message.startsWith(activity.getString(R.string.alert_tracking_number) + "\nPF"));
        String tracking = message.substring(message.indexOf('\n') + 1);
        // The positive button copies the number to the clipboard and returns to the home fragment.
        pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(tracking, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(current(activity) instanceof HomeFragment);

        // The lookup gives the email with its local part upper-cased and still finds the request,
        // so the email match ignores case.
        String status = new WebService(activity).getTrackingGetRequestStatus(tracking, "", "", "", "SARA.SUGGEST@example.com");
        assertTrue(status, status.contains("<FeedbackSubject>Retirement</FeedbackSubject>") && status.contains("<Type>Suggestion</Type>"));
    }

    @Test
    public void arabicSuggestionSendsTheEnglishTypeTitle() throws Exception {
        saveProfile("sara.arabic@example.com", "ar");
        MainHomeActivity activity = AppTestSupport.startApp();
        click(activity, R.id.fragment_home_linear_suggestions);
        Spinner types = (Spinner) activity.findViewById(R.id.fragment_suggestions_spinner_type);
        waitFor(() -> types.getAdapter() != null);
        // The type list shows Arabic titles, but the stored request still carries the English type
        // title and its type value.
        assertEquals("اقتراح", types.getAdapter().getItem(2));
        select(activity, R.id.fragment_suggestions_spinner_type, 2);
        select(activity, R.id.fragment_suggestions_spinner_subject, 1);
        type(activity, R.id.fragment_suggestions_edittext_notes, "Notes");
        click(activity, R.id.fragment_suggestions_button_submit);
        String message = alertMessage();
        String tracking = message.substring(message.indexOf('\n') + 1);
        // This lookup uses the profile's phone fields and no email, so a request can be found by
        // mobile number.
        String status = new WebService(activity).getTrackingGetRequestStatus(tracking, "971", "50", "1234567", "");
        assertTrue(status, status.contains("<Type>Suggestion</Type><TypeValue>Public_Message_Suggestion</TypeValue>"));
    }

    @Test
    public void trackingShowsTheRequestAndRefusesAWrongContact() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // The request is created through WebService before the tracking screen is opened.
        String tracking = submitSuggestion(activity, "track.me@example.com");
        openService(activity, 2);
        click(activity, R.id.fragment_track_your_request_button_submit);
        assertEquals(activity.getString(R.string.validation_req_number), alertMessage());

        type(activity, R.id.fragment_track_your_request_edittext_req_number, tracking);
        // A real number with a different email is refused with the failed-send alert.
        type(activity, R.id.fragment_track_your_request_edittext_email, "other@example.com");
        click(activity, R.id.fragment_track_your_request_button_submit);
        assertEquals(activity.getString(R.string.alert_sent_failed), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(activity, R.id.fragment_track_your_request_edittext_email, "track.me@example.com");
        click(activity, R.id.fragment_track_your_request_button_submit);
        // A match replaces the form with the result fragment once the background request returns.
        // The date reads as month name, two-digit day and four-digit year.
        waitFor(() -> current(activity) instanceof TrackResultFragment);
        assertEquals(tracking, text(activity, R.id.fragment_track_result_textview_value_req_id));
        assertEquals("Retirement", text(activity, R.id.fragment_track_result_textview_value_subject));
        assertEquals("Suggestion", text(activity, R.id.fragment_track_result_textview_value_type));
        assertEquals("Received", text(activity, R.id.fragment_track_result_textview_value_status));
        assertTrue(text(activity, R.id.fragment_track_result_textview_value_desc).startsWith("Your request was received"));
        assertTrue(text(activity, R.id.fragment_track_result_textview_value_date).matches("[A-Z][a-z]+ \\d\\d, \\d{4}"));

        // Removing the result fragment returns to the tracking form, which is then reused for a
        // number that does not exist.
        activity.removeLastFragment();
        idle();
        type(activity, R.id.fragment_track_your_request_edittext_req_number, "PF999999");
        type(activity, R.id.fragment_track_your_request_edittext_email, "track.me@example.com");
        click(activity, R.id.fragment_track_your_request_button_submit);
        assertEquals("an unknown number after a found one", activity.getString(R.string.alert_sent_failed), alertMessage());
    }

    @Test
    public void requestNumberIsSentForAMatchAndRefusedOtherwise() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // Stores a suggestion under the email that the recovery below looks up.
        submitSuggestion(activity, "recover.me@example.com");
        openService(activity, 3);
        click(activity, R.id.fragment_get_request_number_button_submit);
        assertEquals(activity.getString(R.string.validation_submission_subject_req_type), alertMessage());
        select(activity, R.id.fragment_get_request_number_spinner_req_type, 1);
        type(activity, R.id.fragment_get_request_number_edittext_email, "recover.me@example.com");
        click(activity, R.id.fragment_get_request_number_button_submit);
        // Type position 1 finds nothing for this email and gives the track-failed alert. Position
        // 2 below matches the stored suggestion.
        assertEquals("a complaint was never sent", activity.getString(R.string.alert_track_failed), alertMessage());

        select(activity, R.id.fragment_get_request_number_spinner_req_type, 2);
        click(activity, R.id.fragment_get_request_number_button_submit);
        // Waits for the success text itself, because the failure alert from the previous submit
        // can still be the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.alert_track_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The negative button returns to the home fragment and selects the home tab.
        pressAlertButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(current(activity) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.tab_home_id), MainHomeActivity.mTabHost.getCurrentTabTag());
    }

    @Test
    public void requestFormsCheckTheirContactFields() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        openService(activity, 3);
        select(activity, R.id.fragment_get_request_number_spinner_req_type, 2);
        // Each case is an email, a country code and the expected message id, stored as text and
        // parsed back. Empty email and phone give the email-or-mobile alert, an email ending at
        // the at sign gives the valid-email alert, and the country code 97 gives the country-code
        // alert.
        String[][] cases = { { "", "", R.string.validation_email_mobile + "" }, { "sara@", "", R.string.validation_email_valid + "" },
                { "", "97", R.string.validation_country_code + "" } };
        for (String[] c : cases) {
            type(activity, R.id.fragment_get_request_number_edittext_email, c[0]);
            type(activity, R.id.fragment_get_request_number_edittext_country_code, c[1]);
            click(activity, R.id.fragment_get_request_number_button_submit);
            assertEquals(activity.getString(Integer.parseInt(c[2])), alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Backing out of the request number form leads to the tracking form, where a request
        // number with no email or mobile is refused.
        activity.removeLastFragment();
        idle();
        openService(activity, 2);
        type(activity, R.id.fragment_track_your_request_edittext_req_number, "PF000001");
        click(activity, R.id.fragment_track_your_request_button_submit);
        assertEquals(activity.getString(R.string.validation_email_mobile), alertMessage());
    }
}

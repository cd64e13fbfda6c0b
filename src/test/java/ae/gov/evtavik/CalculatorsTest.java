/*
 * Drives the end-of-service and previous-service calculator screens through their views. Periods
 * are typed into from/to fields and added as table rows, and the tests read those rows back.
 * Calculation results are read from the newest dialog once the background request has filled it.
 * The helpers take a view id prefix (EOS or PS) and resolve ids by name at run time, so one helper
 * serves the identically suffixed fields of both screens. Each test starts the app fresh and
 * reaches a calculator through FormsTest.openService, using its row position in the services list.
 */
package ae.gov.evtavik;

import static ae.gov.evtavik.AppTestSupport.alertMessage;
import static ae.gov.evtavik.AppTestSupport.waitFor;
import static ae.gov.evtavik.FormsTest.click;
import static ae.gov.evtavik.FormsTest.openService;
import static ae.gov.evtavik.FormsTest.select;
import static ae.gov.evtavik.FormsTest.text;
import static ae.gov.evtavik.FormsTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The end-of-service and previous-service calculators against the services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    static final String EOS = "fragment_calculate_end_services_";

    /**
     * getIdentifier returns 0 for a name that is not among the package's id resources, so a wrong
     * prefix or suffix shows up later as a missing view, not here.
     */
    static int id(MainHomeActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Types both dates and then presses add. click idles the looper, so any validation alert or
     * new row is in place when this returns.
     */
    static void addPeriod(MainHomeActivity activity, String prefix, String from, String to) {
        type(activity, id(activity, prefix + "edittext_from"), from);
        type(activity, id(activity, prefix + "edittext_to"), to);
        click(activity, id(activity, prefix + "button_add"));
    }

    /**
     * Rows are the children of the table layout in display order, so index 0 is the first listed
     * period.
     */
    static View row(MainHomeActivity activity, String prefix, int index) {
        return ((LinearLayout) activity.findViewById(id(activity, prefix + "linear_table_value"))).getChildAt(index);
    }

    static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The result dialog appears only after the calculation request returns, so this waits until
     * the newest dialog contains the view. It returns whatever text the view holds at that moment.
     */
    static String resultValue(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String serviceDate(LocalDate date) {
        // Full English month name, two-digit day and four-digit year, the form the result dialog
        // uses for installment dates.
        return date.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US));
    }

    @Test
    public void endOfServicePeriodsAreCheckedListedAndCalculated() throws Exception {
        // The saved profile supplies the birth date, which the form shows prefilled in
        // day/month/year form.
        FormsTest.saveProfile("eos@example.com", "en");
        MainHomeActivity activity = AppTestSupport.startApp();
        openService(activity, 0);
        assertEquals("1/1/1980", text(activity, R.id.fragment_calculate_end_services_edittext_dateofbirth));

        // A period from the first day of one year to the last day of the nineteenth year after it
        // reads 20Y 0M 0D, so the end day counts as served.
        addPeriod(activity, EOS, "1/1/2000", "31/12/2019");
        assertEquals("20Y 0M 0D", cell(row(activity, EOS, 0), R.id.row_calculate_tabletextview_header_period));
        // This period lies inside the first one. It is rejected with the overlap alert and no row
        // is added, which is why the next period lands at index 1.
        addPeriod(activity, EOS, "1/6/2010", "1/1/2011");
        assertEquals(activity.getString(R.string.validation_date_overlap), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The expected 0Y 1M 1D pins how the app counts a period that starts on the last day of a
        // 31-day month and ends on the last day of February.
        addPeriod(activity, EOS, "31/1/1999", "28/2/1999");
        assertEquals("0Y 1M 1D", cell(row(activity, EOS, 1), R.id.row_calculate_tabletextview_header_period));
        // The age warning does not block the period. It is still added as the third row, and it
        // supplies the 19 months in the calculation below.
        addPeriod(activity, EOS, "1/6/1997", "31/12/1998");
        assertEquals("a period starting at 17 warns", activity.getString(R.string.validation_above_18_years), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Clearing the first row renumbers the rest: the remaining rows move up and their hash
        // cells count from 1 again, so the warned period at index 1 now reads 2.
        row(activity, EOS, 0).findViewById(R.id.row_calculate_table_button_clear).performClick();
        assertEquals("2", cell(row(activity, EOS, 1), R.id.row_calculate_tabletextview_header_hash));
        assertEquals("a rebuilt row keeps its length", "0Y 1M 1D", cell(row(activity, EOS, 0), R.id.row_calculate_tabletextview_header_period));
        // The twenty-year period is added back, so all three periods take part in the calculation.
        addPeriod(activity, EOS, "1/1/2000", "31/12/2019");

        select(activity, R.id.fragment_calculate_end_services_spinner_type_calcualtion, 1);
        type(activity, R.id.fragment_calculate_end_services_edittext_salary, "10000");
        click(activity, R.id.fragment_calculate_end_services_button_calculate);
        // 1 + 19 + 240 = 260 months of service: a pension of 10000 x 260 / 420 and no gratuity.
        assertEquals("AED 6,190.48", resultValue(R.id.end_result_textview_value_pension_salary));
        assertEquals("AED 0.00", resultValue(R.id.end_result_textview_value_gratuity));

        ShadowDialog.getLatestDialog().findViewById(R.id.end_result_button_submit).performClick();
        // The failure run repeats the same calculation with the same inputs, so only the
        // unreachable services differ from the successful run.
        AppTestSupport.whileServicesDown(() -> {
            click(activity, R.id.fragment_calculate_end_services_button_calculate);
            assertEquals("a failed call after a result", activity.getString(R.string.alert_sent_failed), alertMessage());
        });
    }

    @Test
    public void endOfServiceChecksItsFieldsAndShowsTheServiceErrors() throws Exception {
        // No profile is saved here, so the birth date starts empty and is the first field
        // reported.
        MainHomeActivity activity = AppTestSupport.startApp();
        openService(activity, 0);
        click(activity, R.id.fragment_calculate_end_services_button_calculate);
        assertEquals(activity.getString(R.string.validation_dateofbirth), alertMessage());
        type(activity, R.id.fragment_calculate_end_services_edittext_dateofbirth, "1/1/1980");
        select(activity, R.id.fragment_calculate_end_services_spinner_gender, 2);
        // Choosing position 2 of the gender spinner reveals the checkbox row. Only its visibility
        // is checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_calculate_end_services_linear_checkbox).getVisibility());
        click(activity, R.id.fragment_calculate_end_services_button_calculate);
        assertEquals(activity.getString(R.string.validation_submission_type_calculation), alertMessage());
        select(activity, R.id.fragment_calculate_end_services_spinner_type_calcualtion, 2);
        type(activity, R.id.fragment_calculate_end_services_edittext_salary, "500");
        click(activity, R.id.fragment_calculate_end_services_button_calculate);
        // With birth date, type and salary filled but no periods listed, the calculation is
        // refused for the missing from/to dates.
        assertEquals(activity.getString(R.string.validation_from_to_date), alertMessage());

        // The end year is the current year plus one, so the period stays in the future whenever
        // the test runs.
        addPeriod(activity, EOS, "1/1/2020", "31/12/" + (LocalDate.now().getYear() + 1));
        click(activity, R.id.fragment_calculate_end_services_button_calculate);
        assertEquals(activity.getString(R.string.validation_contain_future_date), alertMessage());
    }

    /**
     * Prefix of the previous-service screen's view id names. It works with the same helpers as
     * EOS.
     */
    static final String PS = "fragment_calculate_previous_services_";

    @Test
    public void previousServiceTotalsPeriodsAndCalculatesInstallmentsOrOneTime() throws Exception {
        FormsTest.saveProfile("ps@example.com", "en");
        MainHomeActivity activity = AppTestSupport.startApp();
        openService(activity, 1);
        // Each period is stored with the amount in the amount field at the time it is added. The
        // total sums the listed rows: 1000 + 500.5 shows as 1,500.50, and removing the second row
        // leaves 1,000.00.
        type(activity, R.id.fragment_calculate_previous_services_edittext_eos, "1000");
        addPeriod(activity, PS, "1/1/2000", "31/12/2000");
        type(activity, R.id.fragment_calculate_previous_services_edittext_eos, "500.5");
        addPeriod(activity, PS, "1/1/2001", "31/12/2001");
        assertEquals("1,500.50", text(activity, R.id.fragment_calculate_previous_services_textview_total_amount));
        row(activity, PS, 1).findViewById(R.id.row_calculate_table_button_clear).performClick();
        assertEquals("1,000.00", text(activity, R.id.fragment_calculate_previous_services_textview_total_amount));

        select(activity, R.id.fragment_calculate_previous_services_spinner_type_payment, 1);
        // 61 is out of range, so the field ends up empty instead of holding the number.
        type(activity, R.id.fragment_calculate_previous_services_edittext_repayment, "61");
        assertEquals("the repayment period is 1 to 60", "", text(activity, R.id.fragment_calculate_previous_services_edittext_repayment));
        type(activity, R.id.fragment_calculate_previous_services_edittext_repayment, "9");
        // With a total of 1000, a down payment of 100 and 9 months, each installment is (1000 -
        // 100) / 9 = 100.
        type(activity, R.id.fragment_calculate_previous_services_edittext_down_payment, "100");
        click(activity, R.id.fragment_calculate_previous_services_button_calculate);
        // Installments start on the first day of next month. The ninth and last one falls eight
        // months later, so the end date is start plus 8 months.
        LocalDate start = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        assertEquals("AED 100.00", resultValue(R.id.previous_result_textview_value_monthly_installment));
        assertEquals(serviceDate(start), resultValue(R.id.previous_result_textview_value_installment_start_date));
        assertEquals(serviceDate(start.plusMonths(8)), resultValue(R.id.previous_result_textview_value_installment_end_date));
        ShadowDialog.getLatestDialog().findViewById(R.id.previous_result_button_submit).performClick();

        // Payment type position 2 hides the installment fields. The result then shows the whole
        // total as one amount and hides the end date.
        select(activity, R.id.fragment_calculate_previous_services_spinner_type_payment, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_calculate_previous_services_linear_payment).getVisibility());
        click(activity, R.id.fragment_calculate_previous_services_button_calculate);
        // The wait matches the new value itself, because the dialog from the installment
        // calculation can still be the latest one until the new result arrives.
        waitFor(() -> {
            TextView monthly = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.previous_result_textview_value_monthly_installment);
            return monthly != null && monthly.getText().toString().equals("AED 1,000.00");
        });
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.previous_result_textview_value_installment_end_date).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.previous_result_button_submit).performClick();
        AppTestSupport.whileServicesDown(() -> {
            // As in the end-of-service test, the same calculation is repeated with the services
            // unreachable after a successful one.
            click(activity, R.id.fragment_calculate_previous_services_button_calculate);
            assertEquals("a failed call after a result", activity.getString(R.string.alert_sent_failed), alertMessage());
        });
    }

    @Test
    public void previousServiceChecksItsFields() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        openService(activity, 1);
        // Without a profile the checks run in order: birth date first, then payment type.
        click(activity, R.id.fragment_calculate_previous_services_button_calculate);
        assertEquals(activity.getString(R.string.validation_dateofbirth), alertMessage());
        type(activity, R.id.fragment_calculate_previous_services_edittext_dateofbirth, "1/1/1980");
        click(activity, R.id.fragment_calculate_previous_services_button_calculate);
        assertEquals(activity.getString(R.string.validation_submission_type_payment), alertMessage());
        type(activity, R.id.fragment_calculate_previous_services_edittext_from, "1/1/2000");
        type(activity, R.id.fragment_calculate_previous_services_edittext_to, "31/12/2000");
        // Adding a period with no amount entered is refused by the add button itself, before any
        // calculation.
        click(activity, R.id.fragment_calculate_previous_services_button_add);
        assertEquals(activity.getString(R.string.validation_eos_amount), alertMessage());
    }
}

package ae.gov.evtavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evtavik.stub.ServicesServer;

/** The service calls that no screen makes still send and return real answers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

    WebService mWebService;

    @Before
    public void setUp() throws Exception {
        ServicesServer.start();
        mWebService = new WebService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedbackCategoriesComeThroughTheSoap12Envelope() {
        String categories = mWebService.getFeedbackGetCategories();
        assertFalse(mWebService.isOtherError);
        assertTrue(categories, categories.startsWith("GetCategoriesResult{FeedbackSubjectLite=FeedbackSubjectLite{ID=1; IsDB=true; MainCategory=End_Of_Service_Benefit;")
                && categories.contains("MainCategory=Previous_Service;"));
    }

    @Test
    public void previousServiceCalculationAndTermsAnswer() {
        String answer = mWebService.getCalculatePS("1980-01-01T00:00:00", "100", "Installment", "10", "Installment",
                new ArrayList<>(Arrays.asList("2000-01-01T00:00:00")), new ArrayList<>(Arrays.asList("2000-12-31T00:00:00")));
        // 12 months at 5% of 8000 is 4800; less 100 down, over 10 months.
        assertTrue(answer, answer.contains("<Balance>4700.00</Balance>") && answer.contains("<MonthlyPayment>470.00</MonthlyPayment>"));
        assertTrue(answer.contains("<StartDate>" + LocalDate.now().withDayOfMonth(1).plusMonths(1) + "T00:00:00</StartDate>"));

        assertTrue(mWebService.GetTermsAndCondition("1", "1", "about.us").contains("About the Pension Fund"));
        assertFalse(mWebService.GetTermsAndCondition("1", "1", "no.such.name").contains("Result"));
    }
}

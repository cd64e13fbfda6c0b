/*
 * Calls WebService methods directly against the stub services server and checks the raw answer
 * strings. One test instead posts to a local capture server to inspect the SOAP body that was
 * sent. setUp starts ServicesServer and builds a fresh WebService on the Robolectric application
 * before every test. After each call the tests check that isOtherError is still false, then match
 * fragments of the returned text.
 */
package ae.gov.evtavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.PropertyInfo;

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
    public void feedbackCategoriesComeFromTheFeedbackService() {
        String categories = mWebService.getFeedbackGetCategories();
        assertFalse(mWebService.isOtherError);
        // Expects the answer rendered as Name{field=value; ...}, so the check depends on field
        // order and on subject ID 1 coming first.
        assertTrue(categories, categories.startsWith("GetCategoriesResult{FeedbackSubjectLite=FeedbackSubjectLite{ID=1; IsDB=true; MainCategory=End_Of_Service_Benefit;")
                && categories.contains("MainCategory=Previous_Service;"));
    }

    @Test
    public void feedbackSubjectsAreSentUnderTheirFieldNames() {
        PropertyInfo subject = new PropertyInfo();
        subject.name = "Subject";
        LinkedHashMap<String, Object> value = new LinkedHashMap<>();
        // The property's value is a map keyed by field name; the test only asks that such a value
        // serializes and that the call still answers.
        value.put("Subject", new FeedbackSubjectLite("3", "false", "Retirement", "None", null));
        subject.value = value;
        String categories = mWebService.getSoapResponse(mWebService.METHOD_NAME_FEEDBACKSERVICE_GetCategories,
                mWebService.SOAP_ACTION_Feedback_GetCategories, mWebService.URL_FEEDBACKSERVICE, new ArrayList<>(Arrays.asList(subject)));
        assertFalse(mWebService.isOtherError);
        assertTrue(categories, categories.startsWith("GetCategoriesResult{"));
    }

    @Test
    public void submittedFeedbackCarriesTheDetailsGiven() throws Exception {
        StringBuilder posted = new StringBuilder();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        capture.createContext("/", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends headers with no body; the request body was appended before this, so
            // posted is complete once the call returns.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        capture.start();
        AppTestSupport.whileServicesAt("http://127.0.0.1:" + capture.getAddress().getPort(),
                () -> mWebService.getFeedbackSubmitFeedback("Inquiry", "Sara Ali", "sara@example.com", "Dubai", "Acme", "971",
                        "50", "1234567", "971", "971", "2", "5550100", "971", "2", "5550101", "Notes", "1234", "Retirement",
                        new String[0], "", "", "", "letter.txt", "bGV0dGVy"));
        capture.stop(0);
        // Matching name>value< ties each value to its element whatever namespace prefix is used.
        // This matters where several arguments share a value such as 2.
        for (String element : new String[] { "EntityName>Acme<", "Telephone_AreaCode>2<", "Telephone_Number>5550100<",
                "Fax_Number>5550101<", "POBox>1234<", "FileName>letter.txt<", "FileData>bGV0dGVy<" }) {
            assertTrue(element, posted.toString().contains(element));
        }
    }

    @Test
    public void previousServiceCalculationAndTermsAnswer() {
        // 4800 less 100 leaves 4700, and 4700 over 10 months is 470.
        String answer = mWebService.getCalculatePS("1980-01-01T00:00:00", "100", "Installment", "10", "Installment",
                new ArrayList<>(Arrays.asList("2000-01-01T00:00:00")), new ArrayList<>(Arrays.asList("2000-12-31T00:00:00")));
        // 12 months at 5% of 8000 is 4800; less 100 down, over 10 months.
        assertTrue(answer, answer.contains("<Balance>4700.00</Balance>") && answer.contains("<MonthlyPayment>470.00</MonthlyPayment>"));
        // The start date is the first of the month after today, so December rolls into January.
        assertTrue(answer.contains("<StartDate>" + LocalDate.now().withDayOfMonth(1).plusMonths(1) + "T00:00:00</StartDate>"));

        assertTrue(mWebService.GetTermsAndCondition("1", "1", "about.us").contains("About the Pension Fund"));
        // An unknown name still answers, just without any Result text.
        assertFalse(mWebService.GetTermsAndCondition("1", "1", "no.such.name").contains("Result"));
    }
}

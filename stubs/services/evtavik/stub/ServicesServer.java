/*
 * Stand-in for the app's web services (the Fund's SOAP services, which can't be reached here): one
 * small HTTP server on a free loopback port, answering every operation that WebService sends at the
 * same path and SOAP action, from services-data.xml beside this file, and serving the placeholder
 * images under images/. Answers are compact XML, as the real services give them.
 *
 * Its own rules:
 * - Feedback is kept in memory with a new tracking number "PF" + six digits; tracking finds it by
 *   number with the same e-mail (any case) or the same full mobile number; recovery finds it by type
 *   (the UniqueName of its submission_type title) with the same e-mail or mobile number.
 * - CalculateEOS: a period ending after today gives ErrorCode PeriodContainsFutureDate, one starting
 *   before the 16th birthday ConflictAgeOfJoining. Service months are the whole months from each
 *   From date to the day after its To date. With 240 months, or 180 for a female with children, the
 *   pension salary is salary x min(months, 420) / 420 and there is no gratuity; else the gratuity is
 *   salary x months / 12 and there is no pension.
 * - CalculatePS: the amount due is 5% of TotalSalary for each service month; less the voluntary down
 *   payment it is paid over RequestedPaymentPeriod months (one for OneTime).
 * - Calculate (installments): OneTime pays Amount at once; Installment pays (Amount - Payment) /
 *   PaymentPeriod each month. Payments start on the first day of next month; the end date is that of
 *   the last payment.
 */
package evtavik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers each POST by parsing the SOAP body and checking the operation against OPERATIONS for its
 * path, action and SOAP 1.1 namespace. It then builds the result in answer and wraps it in a
 * NameResponse envelope, and any mismatch or exception becomes a 500 fault. GET only serves
 * resources under /images/. Name lookups search all descendants, so the first match anywhere in
 * the request or services-data.xml wins. The feedback list is touched only in synchronized
 * methods, since exchanges run on pooled daemon threads. start reuses any address already in the
 * system property.
 */
public class ServicesServer {

    /** The JVM system property that points the app at a services host. */
    public static final String URL_PROPERTY = "evtavik.services.url";

    static final String TEMPURI = "http://tempuri.org/";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final DateTimeFormatter SERVICE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Operation: path, then the interface of its SOAP action. */
    static final Map<String, String[]> OPERATIONS = new HashMap<>();

    static {
        String[][] table = {
                { "GetCategoryByUniqueName", "/services/helperservice.svc", "IHelperService/" },
                { "GetGenericContentByUniqueName", "/Services/GenericContentService.svc", "IGenericContentService/" },
                { "GetGenericContentByCategoryUniqueName", "/Services/GenericContentService.svc", "IGenericContentService/" },
                { "GetNewsBySearch", "/Services/NewsService.svc", "INewsService/" },
                { "SearchMediaGallery", "/Services/MediaGalleryvadService.svc", "IMediaGalleryVadService/" },
                { "GetRequestStatus", "/TrackRequestService.svc", "ITrackRequestService/" },
                { "RecoverTrackingNumber", "/TrackRequestService.svc", "ITrackRequestService/" },
                { "SubmitFeedback", "/FeedbackService.svc", "IFeedbackService/" },
                { "GetCategories", "/FeedbackService.svc", "IFeedbackService/" },
                { "CalculateEOS", "/EOSCalculatorService.svc", "IEOSCalculatorService/" },
                { "CalculatePS", "/PSCalculatorService.svc", "IPSCalculatorService/" },
                { "Calculate", "/InstallmentCalculatorService.svc", "IInstallmentCalculatorService/" } };
        for (String[] row : table) {
            OPERATIONS.put(row[0], new String[] { row[1], row[2] });
        }
    }

    private final Element data;
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private HttpServer server;

    public ServicesServer() throws Exception {
        data = parse(ServicesServer.class.getResourceAsStream("services-data.xml")).getDocumentElement();
    }

    /**
     * Starts one server for this JVM on a free loopback port and points the app at it through the
     * system property; later calls return the same address.
     */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            ServicesServer services = new ServicesServer();
            url = services.listen(0);
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println("services stand-in at " + new ServicesServer().listen(port));
    }

    String listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "services-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] request = readAll(exchange.getRequestBody());
            if (exchange.getRequestMethod().equals("GET")) {
                InputStream image = ServicesServer.class.getResourceAsStream(exchange.getRequestURI().getPath().substring(1));
                if (image == null || !exchange.getRequestURI().getPath().startsWith("/images/")) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "image/png", readAll(image));
                }
                return;
            }
            Element envelope = parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
            Element operation = firstChild(child(envelope, "Body"));
            String name = operation.getLocalName();
            String[] expected = OPERATIONS.get(name);
            String action = action(exchange);
            // Every endpoint takes SOAP 1.1 only, as one binding per address does.
            if (expected == null || !expected[0].equals(exchange.getRequestURI().getPath())
                    || !(TEMPURI + expected[1] + name).equals(action) || !SOAP11.equals(envelope.getNamespaceURI())) {
                send(exchange, 500, "text/xml", fault("No operation " + name + " at " + exchange.getRequestURI() + " for " + action));
                return;
            }
            String result = answer(name, operation);
            send(exchange, 200, "text/xml; charset=utf-8",
                    "<s:Envelope xmlns:s=\"" + SOAP11 + "\"><s:Body><" + name + "Response xmlns=\"" + TEMPURI + "\">"
                            + result + "</" + name + "Response></s:Body></s:Envelope>");
        } catch (Exception e) {
            send(exchange, 500, "text/xml", fault(String.valueOf(e)));
        }
    }

    private static String action(HttpExchange exchange) {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (action == null) {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int at = type.indexOf("action=\"");
            action = at < 0 ? "" : type.substring(at + 8, type.indexOf('"', at + 8));
        }
        return action.replace("\"", "");
    }

    private String answer(String name, Element request) {
        String lang = text(request, "languageID");
        switch (name) {
        case "GetCategoryByUniqueName":
            for (Element category : elements(data, "category")) {
                if (category.getAttribute("name").equals(text(request, "uniqueName"))) {
                    return "<" + name + "Result><Name>" + esc(category.getAttribute("name")) + "</Name><Keywords>"
                            + esc(category.getAttribute("keywords")) + "</Keywords></" + name + "Result>";
                }
            }
            return "";
        case "GetGenericContentByUniqueName":
            for (Element content : elements(data, "content")) {
                if (content.getAttribute("name").equals(text(request, "uniqueName"))
                        && content.getAttribute("lang").equals(lang)) {
                    return "<" + name + "Result>" + contentFields(content) + "</" + name + "Result>";
                }
            }
            return "";
        case "GetGenericContentByCategoryUniqueName": {
            StringBuilder views = new StringBuilder();
            for (Element content : elements(data, "content")) {
                if (content.getAttribute("category").equals(text(request, "uniqueName"))
                        && content.getAttribute("lang").equals(lang)) {
                    views.append("<GenericContentView>").append(contentFields(content)).append("</GenericContentView>");
                }
            }
            return views.length() == 0 ? "" : "<" + name + "Result>" + views + "</" + name + "Result>";
        }
        case "GetNewsBySearch": {
            List<Element> found = new ArrayList<>();
            for (Element news : elements(data, "news")) {
                if (news.getAttribute("lang").equals(lang) && matches(text(request, "keyword"),
                        news.getAttribute("title"), news.getTextContent())) {
                    found.add(news);
                }
            }
            found.sort((a, b) -> b.getAttribute("date").compareTo(a.getAttribute("date")));
            StringBuilder views = new StringBuilder();
            for (Element news : found) {
                views.append("<NewsView><Content>").append(esc(news.getTextContent())).append("</Content><Headline>")
                        .append(esc(news.getAttribute("headline"))).append("</Headline><MainImage>")
                        .append(esc(news.getAttribute("image"))).append("</MainImage><NewsDate>")
                        .append(news.getAttribute("date")).append("</NewsDate><Source>")
                        .append(esc(news.getAttribute("source"))).append("</Source><Summary>")
                        .append(esc(news.getAttribute("summary"))).append("</Summary><Title>")
                        .append(esc(news.getAttribute("title"))).append("</Title></NewsView>");
            }
            // No match answers with no result element, as for any unknown name.
            return found.isEmpty() ? "" : "<GetNewsBySearchResult>" + views + "</GetNewsBySearchResult>";
        }
        case "SearchMediaGallery": {
            StringBuilder views = new StringBuilder();
            for (Element media : elements(data, "media")) {
                if (media.getAttribute("lang").equals(lang) && matches(text(request, "keyword"), media.getAttribute("title"), "")) {
                    views.append("<MediaGalleryView><ImageThumb>").append(esc(media.getAttribute("image")))
                            .append("</ImageThumb><Title>").append(esc(media.getAttribute("title"))).append("</Title></MediaGalleryView>");
                }
            }
            return "<SearchMediaGalleryResult>" + views + "</SearchMediaGalleryResult>";
        }
        case "SubmitFeedback":
            return submitFeedback(request);
        case "GetRequestStatus":
            return requestStatus(request);
        case "RecoverTrackingNumber":
            return "<RecoverTrackingNumberResult>" + recover(request) + "</RecoverTrackingNumberResult>";
        case "GetCategories": {
            StringBuilder subjects = new StringBuilder();
            for (Element subject : elements(data, "subject")) {
                subjects.append("<FeedbackSubjectLite><ID>").append(subject.getAttribute("id")).append("</ID><IsDB>true</IsDB><MainCategory>")
                        .append(esc(subject.getAttribute("main"))).append("</MainCategory><Priority>None</Priority><SubCategory>")
                        .append(esc(subject.getAttribute("sub"))).append("</SubCategory></FeedbackSubjectLite>");
            }
            return "<GetCategoriesResult>" + subjects + "</GetCategoriesResult>";
        }
        case "CalculateEOS":
            return calculateEos(request);
        case "CalculatePS":
            return calculatePs(request);
        default:
            return calculateInstallments(request);
        }
    }

    private static String contentFields(Element content) {
        String fields = "<Content>" + esc(content.getTextContent()) + "</Content><Description>" + esc(content.getAttribute("title"))
                + "</Description>";
        if (content.hasAttribute("x")) {
            fields += "<GeoCoordinateX>" + content.getAttribute("x") + "</GeoCoordinateX><GeoCoordinateY>"
                    + content.getAttribute("y") + "</GeoCoordinateY>";
        }
        return fields + "<LastModifiedDate>2014-01-01T00:00:00</LastModifiedDate><Title>" + esc(content.getAttribute("title"))
                + "</Title><UniqueName>" + esc(content.getAttribute("name")) + "</UniqueName>";
    }

    private static boolean matches(String keyword, String title, String content) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        return title.toLowerCase(Locale.ROOT).contains(word) || content.toLowerCase(Locale.ROOT).contains(word);
    }

    private synchronized String submitFeedback(Element request) {
        Map<String, String> item = new HashMap<>();
        for (String field : new String[] { "FeedbackType", "FullName", "EmailAddress", "Emirate", "Mobile_CountryCode",
                "Mobile_AreaCode", "Mobile_Number", "Notes", "_x003C_MainCategory_x003E_k__BackingField" }) {
            item.put(field, text(request, field));
        }
        if (item.get("FeedbackType").isEmpty() || item.get("FullName").isEmpty() || item.get("EmailAddress").isEmpty()
                || item.get("Notes").isEmpty()) {
            return "<SubmitFeedbackResult><IsSuccess>false</IsSuccess><TrackingNumber></TrackingNumber></SubmitFeedbackResult>";
        }
        item.put("TrackingNumber", String.format(Locale.ROOT, "PF%06d", 100001 + feedback.size()));
        item.put("SubmissionDate", LocalDateTime.now().withNano(0).format(SERVICE_DATE));
        feedback.add(item);
        return "<SubmitFeedbackResult><IsSuccess>true</IsSuccess><TrackingNumber>" + item.get("TrackingNumber")
                + "</TrackingNumber></SubmitFeedbackResult>";
    }

    private static boolean sameContact(Map<String, String> item, Element request) {
        String email = text(request, "EmailAddress");
        String mobile = text(request, "Mobile_CountryCode") + text(request, "Mobile_AreaCode") + text(request, "Mobile_Number");
        return (!email.isEmpty() && email.equalsIgnoreCase(item.get("EmailAddress")))
                || (!text(request, "Mobile_Number").isEmpty()
                        && mobile.equals(item.get("Mobile_CountryCode") + item.get("Mobile_AreaCode") + item.get("Mobile_Number")));
    }

    /** The UniqueName of a submission_type title, in any language. */
    private String typeName(String title) {
        for (Element content : elements(data, "content")) {
            if (content.getAttribute("category").equals("submission_type") && content.getAttribute("title").equals(title)) {
                return content.getAttribute("name");
            }
        }
        return "";
    }

    private synchronized String requestStatus(Element request) {
        for (Map<String, String> item : feedback) {
            if (item.get("TrackingNumber").equals(text(request, "TrackingNumber")) && sameContact(item, request)) {
                return "<GetRequestStatusResult><FeedbackSubject>" + esc(item.get("_x003C_MainCategory_x003E_k__BackingField")) + "</FeedbackSubject><ProcessedDate>"
                        + item.get("SubmissionDate") + "</ProcessedDate><ReplyNote>Your request was received on "
                        + item.get("SubmissionDate").substring(0, 10) + " and is being processed.</ReplyNote><Status>1</Status><StatusValue>Received</StatusValue><SubmissionDate>"
                        + item.get("SubmissionDate") + "</SubmissionDate><TrackingNumber>" + item.get("TrackingNumber")
                        + "</TrackingNumber><Type>" + esc(item.get("FeedbackType")) + "</Type><TypeValue>"
                        + typeName(item.get("FeedbackType")) + "</TypeValue></GetRequestStatusResult>";
            }
        }
        return "<GetRequestStatusResult><TrackingNumber>" + esc(text(request, "TrackingNumber")) + "</TrackingNumber></GetRequestStatusResult>";
    }

    private synchronized boolean recover(Element request) {
        for (Map<String, String> item : feedback) {
            if (typeName(item.get("FeedbackType")).equals(text(request, "_Type")) && sameContact(item, request)) {
                return true;
            }
        }
        return false;
    }

    private static String calculateEos(Element request) {
        LocalDate birth = date(text(request, "DateOfBirth"));
        int months = 0;
        for (Element period : elements(request, "ServiceHistory")) {
            LocalDate from = date(text(period, "_x003C_FromDate_x003E_k__BackingField"));
            LocalDate to = date(text(period, "_x003C_ToDate_x003E_k__BackingField"));
            if (to.isAfter(LocalDate.now())) {
                return eosError("PeriodContainsFutureDate");
            }
            if (from.isBefore(birth.plusYears(16))) {
                return eosError("ConflictAgeOfJoining");
            }
            months += (int) Period.between(from, to.plusDays(1)).toTotalMonths();
        }
        double salary = Double.parseDouble(text(request, "TotalSalary"));
        boolean mother = text(request, "Gender").equals("Female") && text(request, "HasKids").equals("true");
        double pension = 0, gratuity = 0;
        if (months >= (mother ? 180 : 240)) {
            pension = salary * Math.min(months, 420) / 420;
        } else {
            gratuity = salary * months / 12;
        }
        return "<CalculateEOSResult><Gratuity>" + amount(gratuity) + "</Gratuity><PensionSalary>" + amount(pension)
                + "</PensionSalary><isSuccess>true</isSuccess></CalculateEOSResult>";
    }

    private static String eosError(String code) {
        return "<CalculateEOSResult><ErrorCode>" + code + "</ErrorCode><isSuccess>false</isSuccess></CalculateEOSResult>";
    }

    private static String calculatePs(Element request) {
        int months = 0;
        for (Element period : elements(request, "Period")) {
            months += (int) Period.between(date(text(period, "_x003C_FromDate_x003E_k__BackingField")),
                    date(text(period, "_x003C_ToDate_x003E_k__BackingField")).plusDays(1)).toTotalMonths();
        }
        double due = Double.parseDouble(text(request, "TotalSalary")) * 0.05 * months;
        double down = Double.parseDouble(text(request, "_VoluntaryDownPayment"));
        int paymentMonths = text(request, "PayOption").equals("OneTime") ? 1
                : Math.max(1, Integer.parseInt(text(request, "RequestedPaymentPeriod")));
        LocalDate start = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        return "<CalculatePSResult><Balance>" + amount(due - down) + "</Balance><EndDate>"
                + start.plusMonths(paymentMonths - 1).atStartOfDay().format(SERVICE_DATE) + "</EndDate><MonthlyPayment>"
                + amount((due - down) / paymentMonths) + "</MonthlyPayment><StartDate>" + start.atStartOfDay().format(SERVICE_DATE)
                + "</StartDate><TotalDownPayment>" + amount(down) + "</TotalDownPayment><isSuccess>true</isSuccess></CalculatePSResult>";
    }

    private static String calculateInstallments(Element request) {
        double total = Double.parseDouble(text(request, "Amount"));
        boolean once = text(request, "Option").equals("OneTime");
        int months = once ? 1 : Math.max(1, Integer.parseInt(text(request, "PaymentPeriod")));
        double monthly = once ? total : (total - Double.parseDouble(text(request, "Payment"))) / months;
        LocalDate start = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        return "<CalculateResult><PaymentEndDate>" + start.plusMonths(months - 1).atStartOfDay().format(SERVICE_DATE)
                + "</PaymentEndDate><PaymentStartDate>" + start.atStartOfDay().format(SERVICE_DATE) + "</PaymentStartDate><TotalAmount>"
                + amount(monthly) + "</TotalAmount></CalculateResult>";
    }

    private static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static LocalDate date(String value) {
        return LocalDateTime.parse(value, SERVICE_DATE).toLocalDate();
    }

    private static String fault(String reason) {
        return "<s:Envelope xmlns:s=\"" + SOAP11 + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>"
                + esc(reason) + "</faultstring></s:Fault></s:Body></s:Envelope>";
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(in);
    }

    private static List<Element> elements(Element parent, String localName) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                if (localNameOf(node).equals(localName)) {
                    found.add((Element) node);
                }
                found.addAll(elements((Element) node, localName));
            }
        }
        return found;
    }

    private static String localNameOf(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element child(Element parent, String localName) {
        return elements(parent, localName).get(0);
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("empty " + parent.getLocalName());
    }

    /** The text of the first element of that name below the parent, "" when there is none. */
    private static String text(Element parent, String localName) {
        List<Element> found = elements(parent, localName);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

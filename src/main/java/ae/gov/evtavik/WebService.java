/*
 * Builds SOAP requests for a set of remote services (category and content lookup, news and media
 * search, request tracking, feedback, and the EOS, PS and installment calculators) and returns
 * each raw response as a string. Every public builder except getFeedbackGetCategories concatenates
 * a SOAP 1.1 envelope by hand, escapes each caller string with escapeXml, and hands it to
 * doHttpPost along with a SOAPAction and an endpoint URL. getFeedbackGetCategories instead goes
 * through getSoapResponse, which builds the envelope with ksoap2. Both senders first call
 * checkInternetConnectivity and return an empty string when no network is found. The isNetError
 * and isOtherError fields carry the outcome of each call and are shared by all calls on one
 * instance, so they reflect only the latest call.
 */
package ae.gov.evtavik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/*************************************************************************************
 * 
 * WebService is used to connect to the web using SOAP WebService.
 * 
 *************************************************************************************/
public class WebService {

	/***** Common Variables and its Initialization *****/
	public static final String NAMESPACE_IGenericContentService = "http://tempuri.org/";
	/**
	 * Rewritten through at() only once, when the class loads, while the endpoint fields below are
	 * rewritten on every request, so setting the system property later changes them but not
	 * mainURL.
	 */
	public static String mainURL = at("https://pfcms.pension.gov.ae");
	PropertyInfo mInfo;
	/**
	 * Used as the argument list for getSoapResponse; getFeedbackGetCategories replaces it with a
	 * new empty list on each call.
	 */
	ArrayList<PropertyInfo> mArrayListPropertyInfo;
	/**
	 * Set by every checkInternetConnectivity call, and so by every request method, to whether no
	 * connected or connecting network was found.
	 */
	public boolean isNetError = false;
	/**
	 * Cleared at the start of doHttpPost and getSoapResponse; only getSoapResponse sets it, when
	 * the ksoap2 call or reading its result throws.
	 */
	public boolean isOtherError = false;

	/***** Web Service Link and Method Name *****/
	String URL_TRACKING = "https://pfweservice.pension.gov.ae/TrackRequestService.svc";
	String URL_FEEDBACKSERVICE = "https://pfweservice.pension.gov.ae/FeedbackService.svc";
	String URL_GetCategoryByUniqueName = "https://pfcms.pension.gov.ae/services/helperservice.svc";
	String URL_GenericContentService = "https://pfcms.pension.gov.ae/Services/GenericContentService.svc";
	String URL_NEWS_SERVICE = "https://pfcms.pension.gov.ae/Services/NewsService.svc";
	String URL_MEDIA_SERVICE = "https://pfcms.pension.gov.ae/Services/MediaGalleryvadService.svc";
	String URL_CALCULATE_EOS = "https://pfweservice.pension.gov.ae/EOSCalculatorService.svc";
	String URL_CALCULATE_PS = "https://pfweservice.pension.gov.ae/PSCalculatorService.svc";
	String URL_CALCULATE_PS_DATE_AMOUNT = "https://pfweservice.pension.gov.ae/InstallmentCalculatorService.svc";

	/**
	 * Within this class only METHOD_NAME_FEEDBACKSERVICE_GetCategories is read, as the ksoap2
	 * request element name; the hand-built envelopes write their operation element directly.
	 */
	String METHOD_NAME_Track_GetRequestStatus = "GetRequestStatus";
	String METHOD_NAME_Track_RecoverTrackingNumber = "RecoverTrackingNumber";
	String METHOD_NAME_FEEDBACKSERVICE_SubmitFeedback = "SubmitFeedback";
	String METHOD_NAME_FEEDBACKSERVICE_GetCategories = "GetCategories";
	String METHOD_NAME_GetCategoryByUniqueName = "GetCategoryByUniqueName";
	String SOAP_ACTION_GetCategoryByUniqueName = "http://tempuri.org/IHelperService/GetCategoryByUniqueName";
	String METHOD_NAME_GENERIC_GetGenericContentByUniqueName = "GetGenericContentByUniqueName";
	String METHOD_NAME_GENERIC_GetGenericContentBySearch = "SearchNews";
	/**
	 * Each SOAPAction must match the operation element in the envelope it is sent with; for
	 * example GetSearchNews pairs the INewsService/GetNewsBySearch action with a GetNewsBySearch
	 * body.
	 */
	String SOAP_ACTION_Track_GetRequest = "http://tempuri.org/ITrackRequestService/GetRequestStatus";
	String SOAP_ACTION_Track_RecoverTrackingNumber = "http://tempuri.org/ITrackRequestService/RecoverTrackingNumber";
	String SOAP_ACTION_Feedback_SubmitFeedback = "http://tempuri.org/IFeedbackService/SubmitFeedback";
	String SOAP_ACTION_Feedback_GetCategories = "http://tempuri.org/IFeedbackService/GetCategories";
	String SOAP_ACTION_GetGenericContentByCategoryUniqueName = "http://tempuri.org/IGenericContentService/GetGenericContentByCategoryUniqueName";
	String SOAP_ACTION_GetGenericContentByUniqueName = "http://tempuri.org/IGenericContentService/GetGenericContentByUniqueName";
	String SOAP_ACTION_GENERIC_GetGenericContentBySearch = "http://tempuri.org/INewsService/GetNewsBySearch";
	String SOAP_ACTION_GENERIC_Media = "http://tempuri.org/IMediaGalleryVadService/SearchMediaGallery";

	String SOAP_ACTION_CALCULATE_EOS = "http://tempuri.org/IEOSCalculatorService/CalculateEOS";
	String SOAP_ACTION_CALCULATE_PS = "http://tempuri.org/IPSCalculatorService/CalculatePS";
	String SOAP_ACTION_CALCULATE_PS_DATE_AMOUNT = "http://tempuri.org/IInstallmentCalculatorService/Calculate";

	/**
	 * Needed by checkInternetConnectivity; a null context makes every request method throw there,
	 * before any try block runs.
	 */
	Context mContext;

	/**
	 * Overwritten by each checkInternetConnectivity call.
	 */
	ConnectivityManager mConnectivityManager;
	NetworkInfo mNetworkInfo;

	public WebService(Context context) {
		this.mContext = context;
	}

	/*** The URL as written, or on the host that the evtavik.services.url system property names */
	static String at(String url) {
		String base = System.getProperty("evtavik.services.url");
		return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
	}

	/*** Escapes XML special characters in values placed into the SOAP envelopes */
	private static String escapeXml(String value) {
		// Null passes through as null, and string concatenation in the callers then writes the
		// four letters null into the element.
		if (value == null)
			return null;
		// & must be replaced first, otherwise the entities made by the later replacements would be
		// escaped again: "a<b" gives "a&lt;b" here, but would become "a&amp;lt;b" if & came last.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public String GetCategoryByUniqueName(int websiteID, int languageID, String moduletype, String uniquename) {
		// websiteID and languageID are ints, and their decimal text cannot hold XML special
		// characters, so they are written unescaped while the two strings are escaped.
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:GetCategoryByUniqueName><tem:websiteID>"
				+ websiteID + "</tem:websiteID><tem:languageID>" + languageID + "</tem:languageID><tem:moduleType>"
				+ escapeXml(moduletype) + "</tem:moduleType><tem:uniqueName>" + escapeXml(uniquename) + "</tem:uniqueName></tem:GetCategoryByUniqueName></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GetCategoryByUniqueName, URL_GetCategoryByUniqueName, mXml);
	}

	public String GetGenericContentByUniqueName(String websiteID, String languageID, String uniqueName) {
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:GetGenericContentByUniqueName><tem:websiteID>"
				+ escapeXml(websiteID) + "</tem:websiteID><tem:languageID>" + escapeXml(languageID) + "</tem:languageID><tem:uniqueName>"
				+ escapeXml(uniqueName)
				+ "</tem:uniqueName></tem:GetGenericContentByUniqueName></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GetGenericContentByUniqueName, URL_GenericContentService, mXml);
	}

	public String GetGenericContentByCategoryUniqueName(String websiteID, String languageID, String uniqueName) {
		// Same shape as GetGenericContentByUniqueName, but the operation element and the
		// SOAPAction name the category lookup; both post to the generic content service.
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:GetGenericContentByCategoryUniqueName><tem:websiteID>"
				+ escapeXml(websiteID) + "</tem:websiteID><tem:languageID>" + escapeXml(languageID) + "</tem:languageID><tem:uniqueName>"
				+ escapeXml(uniqueName)
				+ "</tem:uniqueName></tem:GetGenericContentByCategoryUniqueName></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GetGenericContentByCategoryUniqueName, URL_GenericContentService, mXml);
	}

	public String GetSearchNews(String websiteID, String languageID, String keyword) {
		// GetSearchNews and GetMediaList differ only in their operation element, action and
		// endpoint; because the keyword is escaped, search terms containing & or < still give
		// well-formed XML.
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:GetNewsBySearch><tem:websiteID>"
				+ escapeXml(websiteID) + "</tem:websiteID><tem:languageID>" + escapeXml(languageID) + "</tem:languageID><tem:keyword>"
				+ escapeXml(keyword) + "</tem:keyword></tem:GetNewsBySearch></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GENERIC_GetGenericContentBySearch, URL_NEWS_SERVICE, mXml);
	}

	public String GetMediaList(String websiteID, String languageID, String keyword) {
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:SearchMediaGallery><tem:websiteID>"
				+ escapeXml(websiteID) + "</tem:websiteID><tem:languageID>" + escapeXml(languageID) + "</tem:languageID><tem:keyword>"
				+ escapeXml(keyword) + "</tem:keyword></tem:SearchMediaGallery></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GENERIC_Media, URL_MEDIA_SERVICE, mXml);
	}

	public String GetTermsAndCondition(String websiteID, String languageID, String keyword) {
		// Sends the same GetGenericContentByUniqueName operation as GetGenericContentByUniqueName,
		// with keyword placed in uniqueName and an empty Header element added.
		String mXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:GetGenericContentByUniqueName><tem:websiteID>"
				+ escapeXml(websiteID) + "</tem:websiteID><tem:languageID>" + escapeXml(languageID) + "</tem:languageID><tem:uniqueName>"
				+ escapeXml(keyword)
				+ "</tem:uniqueName></tem:GetGenericContentByUniqueName></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_GetGenericContentByUniqueName, URL_GenericContentService, mXml);
	}

	/***
	 * Tracking Method - GetRequestStatus of Tracking
	 ***/
	public String getTrackingGetRequestStatus(String trackingNumber, String mobileCountryCode, String mobileAreaCode,
			String mobileNumber, String emailAddress) {
		// Every field is written even when empty: an empty string yields an empty element, while
		// null yields the text null.
		String mXml ="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:GetRequestStatus><tem:TrackingNumber>"+escapeXml(trackingNumber)+"</tem:TrackingNumber><tem:Mobile_CountryCode>"+escapeXml(mobileCountryCode)+"</tem:Mobile_CountryCode><tem:Mobile_AreaCode>"+escapeXml(mobileAreaCode)+"</tem:Mobile_AreaCode><tem:Mobile_Number>"+escapeXml(mobileNumber)+"</tem:Mobile_Number><tem:EmailAddress>"+escapeXml(emailAddress)+"</tem:EmailAddress></tem:GetRequestStatus></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_Track_GetRequest, URL_TRACKING, mXml);
	}

	/***
	 * Tracking Method - RecoverTrackingNumber of Tracking
	 ***/
	public String getTrackingRecoverTrackingNumber(String type, String mobileCountryCode, String mobileAreaCode,
			String mobileNumber, String emailAddress) {
		// _Type is written as given, followed by the same contact fields that the status lookup
		// sends.
		String xml ="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:RecoverTrackingNumber><tem:_Type>"+escapeXml(type)+"</tem:_Type><tem:Mobile_CountryCode>"+escapeXml(mobileCountryCode)+"</tem:Mobile_CountryCode><tem:Mobile_AreaCode>"+escapeXml(mobileAreaCode)+"</tem:Mobile_AreaCode><tem:Mobile_Number>"+escapeXml(mobileNumber)+"</tem:Mobile_Number><tem:EmailAddress>"+escapeXml(emailAddress)+"</tem:EmailAddress></tem:RecoverTrackingNumber></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_Track_RecoverTrackingNumber, URL_TRACKING, xml);
	}

	public String getDateAndAmountForPS(String amount, String option, String payment, String period) {
		// All four values are sent as escaped strings, so any numeric formatting is up to the
		// caller.
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:Calculate><tem:Amount>"
				+ escapeXml(amount) + "</tem:Amount><tem:Option>" + escapeXml(option) + "</tem:Option><tem:Payment>" + escapeXml(payment)
				+ "</tem:Payment><tem:PaymentPeriod>" + escapeXml(period) + "</tem:PaymentPeriod></tem:Calculate></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_CALCULATE_PS_DATE_AMOUNT, URL_CALCULATE_PS_DATE_AMOUNT, xml);
	}

	/*** Feedback Method - GetCategories of Feedback */
	public String getFeedbackGetCategories() {
		// A fresh empty list means getSoapResponse adds no parameters and builds a zero-length
		// header array.
		mArrayListPropertyInfo = new ArrayList<PropertyInfo>();
		return getSoapResponse(METHOD_NAME_FEEDBACKSERVICE_GetCategories, SOAP_ACTION_Feedback_GetCategories,
				URL_FEEDBACKSERVICE, mArrayListPropertyInfo);
	}

	/*** Feedback Method - SubmitFeedback of Feedback */
	public String getFeedbackSubmitFeedback(String feedbackType, String fullName, String emailAddress, String emirate,
			String entityName, String mobileCountryCode, String mobileAreaCode, String mobileNumber,

			String Telephone_CountryCode, String telephoneCountryCode, String telephoneAreaCode, String telephoneNumber,
			String faxCountryCode, String faxAreaCode, String faxNumber, String notes, String pobox, String subjects,
			String[] feedbackSubjectLite, String userType, String submittedBy, String memberRelationID, String fileName,
			String fileData) {
		// The <!--Optional:--> markers are XML comments that travel with the request but carry no
		// data. Subjects holds exactly one FeedbackSubjectLite whose MainCategory is subjects, and
		// communication means, user type, submitter, relation ID and source type are written as
		// fixed values. The ns prefix declared on the root is the one those subject fields use.
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:ns=\"http://schemas.datacontract.org/2004/07/\"><soapenv:Header/>" +
				"<soapenv:Body><tem:SubmitFeedback><!--Optional:--><tem:FeedbackType>" + escapeXml(feedbackType) + "</tem:FeedbackType><!--Optional:--><tem:FullName>"
				+ escapeXml(fullName) + "</tem:FullName><!--Optional:--><tem:EmailAddress>" + escapeXml(emailAddress) + "</tem:EmailAddress><!--Optional:--><tem:Emirate>" + escapeXml(emirate)
				+ "</tem:Emirate><!--Optional:--><tem:EntityName>" + escapeXml(entityName) + "</tem:EntityName><!--Optional:-->" +
				"<tem:Mobile_CountryCode>" + escapeXml(mobileCountryCode) + "</tem:Mobile_CountryCode><!--Optional:-->" +
				"<tem:Mobile_AreaCode>" + escapeXml(mobileAreaCode) + "</tem:Mobile_AreaCode><!--Optional:-->" +
				"<tem:Mobile_Number>" + escapeXml(mobileNumber) + "</tem:Mobile_Number><!--Optional:-->" +
				"<tem:Telephone_CountryCode>" + escapeXml(Telephone_CountryCode) + "</tem:Telephone_CountryCode><!--Optional:-->" +
				"<tem:Telephone_AreaCode>" + escapeXml(telephoneAreaCode) + "</tem:Telephone_AreaCode><!--Optional:-->" +
				"<tem:Telephone_Number>" + escapeXml(telephoneNumber) + "</tem:Telephone_Number><!--Optional:-->" +
				"<tem:Fax_CountryCode>" + escapeXml(faxCountryCode) + "</tem:Fax_CountryCode><!--Optional:-->" +
				"<tem:Fax_AreaCode>" + escapeXml(faxAreaCode) + "</tem:Fax_AreaCode><!--Optional:-->" +
				"<tem:Fax_Number>" + escapeXml(faxNumber) + "</tem:Fax_Number><!--Optional:--><tem:Notes>" + escapeXml(notes) + "</tem:Notes><!--Optional:-->" +
				"<tem:POBox>" + escapeXml(pobox) + "</tem:POBox><!--Optional:-->" +
				"<tem:Subjects><!--Zero or more repetitions:-->" +
				"<ns:FeedbackSubjectLite><ns:_x003C_ID_x003E_k__BackingField>3</ns:_x003C_ID_x003E_k__BackingField>" +
				"<ns:_x003C_IsDB_x003E_k__BackingField>false</ns:_x003C_IsDB_x003E_k__BackingField>" +
				"<ns:_x003C_MainCategory_x003E_k__BackingField>" + escapeXml(subjects) + "</ns:_x003C_MainCategory_x003E_k__BackingField>" +
				"<ns:_x003C_Priority_x003E_k__BackingField>None</ns:_x003C_Priority_x003E_k__BackingField>" +
				"<ns:_x003C_SubCategory_x003E_k__BackingField></ns:_x003C_SubCategory_x003E_k__BackingField></ns:FeedbackSubjectLite>" +
				"</tem:Subjects>" +
				"<!--Optional:--><tem:pCommunicationMeans>Phone</tem:pCommunicationMeans>" +
				"<!--Optional:--><tem:UserType>pFundUser</tem:UserType>" +
				"<!--Optional:--><tem:SubmittedBy>Mobile</tem:SubmittedBy>" +
				"<!--Optional:--><tem:MemberRelationID>0</tem:MemberRelationID>" +
				"<!--Optional:--><tem:FileName>" + escapeXml(fileName) + "</tem:FileName>" +
				"<!--Optional:--><tem:FileData>" + escapeXml(fileData) + "</tem:FileData>" +
				"<!--Optional:--><tem:sourceType>Mobile</tem:sourceType><!--Optional:--><tem:source></tem:source></tem:SubmitFeedback></soapenv:Body></soapenv:Envelope>";

		return doHttpPost(SOAP_ACTION_Feedback_SubmitFeedback, URL_FEEDBACKSERVICE, xml);
	}

	/*** EOS Calculator - CalculateEOS */
	public String getCalculateEOS(String strDOB, String strGender, String strHasChildren, String strTypeOfCalc,
			String strSalary, ArrayList<String> listFromDate, ArrayList<String> listToDate) {
		String appendList = "";
		// Builds one ServiceHistory element per index of listFromDate and pairs it with listToDate
		// at the same index, so listToDate must be at least as long. For example, two periods give
		// two ServiceHistory elements, each repeating strDOB as the birth date. Empty lists give
		// an empty PeriodList.
		for (int i = 0; i < listFromDate.size(); i++)
			appendList = appendList + "<cal:ServiceHistory><cal:_x003C_BirthDate_x003E_k__BackingField>" + escapeXml(strDOB)
					+ "</cal:_x003C_BirthDate_x003E_k__BackingField>"
					+ "<cal:_x003C_FromDate_x003E_k__BackingField>" + escapeXml(listFromDate.get(i)) + "</cal:_x003C_FromDate_x003E_k__BackingField>"
					+ "<cal:_x003C_ID_x003E_k__BackingField>CAB77C49-FEB3-4039-BA02-D1F79CC1A873</cal:_x003C_ID_x003E_k__BackingField>"
					+ "<cal:_x003C_ToDate_x003E_k__BackingField>" + escapeXml(listToDate.get(i)) + "</cal:_x003C_ToDate_x003E_k__BackingField></cal:ServiceHistory>";
		
		// MaritalStatus, the added months and years, and the sector type are fixed values; the cal
		// prefix declared here is the one the ServiceHistory elements above use, so the two must
		// stay in step.
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:cal=\"http://schemas.datacontract.org/2004/07/Calculator\"><soapenv:Header/><soapenv:Body><tem:CalculateEOS>"
				+ "<tem:Gender>" + escapeXml(strGender) + "</tem:Gender><tem:MaritalStatus>Single</tem:MaritalStatus>" + "<tem:HasKids>" + escapeXml(strHasChildren)
				+ "</tem:HasKids><tem:DateOfBirth>" + escapeXml(strDOB) + "</tem:DateOfBirth><tem:AddedMonths>0</tem:AddedMonths>"
				+ "<tem:AddedYears>0</tem:AddedYears><tem:TotalSalary>" + escapeXml(strSalary) + "</tem:TotalSalary><tem:EntitySectorType>Private</tem:EntitySectorType><tem:PeriodList>" + appendList + "</tem:PeriodList></tem:CalculateEOS></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_CALCULATE_EOS, URL_CALCULATE_EOS, xml);
	}

	/*** PS Calculator - CalculatePS */
	public String getCalculatePS(String strDOB, String strDownPayment, String strTypeOfPayment, String strRePayment,
			String strPayOption, ArrayList<String> listFromDate, ArrayList<String> listToDate) {

		String appendList = "";
		// As in getCalculateEOS, one Period element is built per index of listFromDate, paired
		// with listToDate at the same index. The xsi:nil on DateOverlap depends on the xsi prefix,
		// which only this envelope declares.
		for (int i = 0; i < listFromDate.size(); i++)
			appendList = appendList
					+ "<cal:Period><cal:_x003C_ArmyMonths_x003E_k__BackingField>0</cal:_x003C_ArmyMonths_x003E_k__BackingField>"
					+ "<cal:_x003C_BirthDate_x003E_k__BackingField>" + escapeXml(strDOB) + "</cal:_x003C_BirthDate_x003E_k__BackingField>"
					+ "<cal:_x003C_DateOverlap_x003E_k__BackingField xsi:nil=\"true\"/><cal:_x003C_DeductedDays_x003E_k__BackingField>0</cal:_x003C_DeductedDays_x003E_k__BackingField>"
					+ "<cal:_x003C_Entity_x003E_k__BackingField>TACME</cal:_x003C_Entity_x003E_k__BackingField>"
					+ "<cal:_x003C_FromDate_x003E_k__BackingField>" + escapeXml(listFromDate.get(i)) + "</cal:_x003C_FromDate_x003E_k__BackingField>"
					+ "<cal:_x003C_ID_x003E_k__BackingField>CAB77C49-FEB3-4039-BA02-D1F79CC1A873</cal:_x003C_ID_x003E_k__BackingField>"
					+ "<cal:_x003C_ToDate_x003E_k__BackingField>" + escapeXml(listToDate.get(i)) + "</cal:_x003C_ToDate_x003E_k__BackingField>"
					+ "<cal:_x003C_type_x003E_k__BackingField>GPSSA</cal:_x003C_type_x003E_k__BackingField>"
					+ "</cal:Period>";

		String strSalary = "8000";
		// Declares xsi next to soapenv, tem and cal because the Period elements use xsi:nil;
		// DateOfJoin, contribution type and entity calc type are written as fixed values.
		String xml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:tem=\"http://tempuri.org/\" xmlns:cal=\"http://schemas.datacontract.org/2004/07/Calculator\">"
				+ "<soapenv:Header/><soapenv:Body><tem:CalculatePS><tem:DateOfJoin>2007-01-01T00:00:00</tem:DateOfJoin>"
				+ "<tem:TotalSalary>" + strSalary + "</tem:TotalSalary>" + "<tem:PayOption>" + escapeXml(strPayOption) + "</tem:PayOption>"
				+ "<tem:ContributionType>AddedPeriod_Only_Percent_5</tem:ContributionType>" + "<tem:EntityCalcType>GPSSA</tem:EntityCalcType>"
				+ "<tem:_VoluntaryDownPayment>" + escapeXml(strDownPayment) + "</tem:_VoluntaryDownPayment>"
				+ "<tem:RequestedPaymentPeriod>" + escapeXml(strRePayment) + "</tem:RequestedPaymentPeriod>"
				+ "<tem:RequestedMonthlyRepaymentAmount>0</tem:RequestedMonthlyRepaymentAmount>"
				+ "<tem:Periods>" + appendList + "</tem:Periods></tem:CalculatePS></soapenv:Body></soapenv:Envelope>";
		return doHttpPost(SOAP_ACTION_CALCULATE_PS, URL_CALCULATE_PS, xml);
	}

	/**
	 * Posts the envelope as a UTF-8 text/xml body with a soapaction header and returns the whole
	 * response body decoded as UTF-8, whatever the HTTP status. It returns an empty string when no
	 * network is found or when the request fails before reading starts.
	 */
	public String doHttpPost(String mSoapAction, String mUrl, String mSoapEnvelope) {
		StringWriter sw = new StringWriter();
		// Reset so that a flag left over from an earlier getSoapResponse call does not describe
		// this one.
		isOtherError = false;
		if (checkInternetConnectivity()) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 35000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// The connection manager of this client is shut down only on the success path,
				// after the body has been read.
				HttpClient httpclient = AllMethods.getNewHttpClient();
				// at() is applied here, so the stored endpoint fields keep the host they were
				// written with.
				HttpPost httppost = new HttpPost(at(mUrl));
				httppost.setHeader("soapaction", mSoapAction);
				httppost.setHeader("Content-Type", "text/xml; charset=UTF-8");

				StringBuffer soap = new StringBuffer();
				// The envelope is wrapped in newlines and spaces; this whitespace sits outside the
				// root element.
				soap.append("\n");
				soap.append("");
				soap.append(" \n");
				soap.append(" \n");
				soap.append(mSoapEnvelope);
				soap.append(" \n");
				soap.append(" \n");
				soap.append("");

				// StringEntity encodes the text as UTF-8, matching the charset named in the
				// Content-Type header.
				HttpEntity entity = new StringEntity(soap.toString(), "UTF-8");
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				InputStream mInputStream = r_entity.getContent();

				InputStreamReader reader = new InputStreamReader(mInputStream, "utf-8");
				// sw is replaced before reading, so if reading throws partway, the final return
				// gives the text read so far.
				sw = new StringWriter();

				// Copies the response in chunks of 8192 chars until read returns -1 at the end of
				// the stream.
				char[] buffer = new char[8192];
				int count;
				while ((count = reader.read(buffer)) != -1)
					sw.write(buffer, 0, count);
				httpclient.getConnectionManager().shutdown();

				return sw.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sw.toString();
	}

	/*** Get SOAP Response from Web Service */
	public String getSoapResponse(String mMethodName, String mSoapAction, String mUrl,
			ArrayList<PropertyInfo> mPropertyInfo) {

		// Stays empty unless both the call and getResponse succeed.
		String response = "";
		isOtherError = false;
		if (checkInternetConnectivity()) {
			try {
				// The request element uses the tempuri namespace shared by these services,
				// together with the given method name.
				SoapObject request = new SoapObject(NAMESPACE_IGenericContentService, mMethodName);
				// SOAP 1.1 envelope, as the hand-built ones that doHttpPost posts to the same services.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// One header slot per property; slots for properties that go into the body stay
				// null.
				Element[] header = new Element[mPropertyInfo.size()];

				if (mPropertyInfo != null) {

					for (int i = 0; i < mPropertyInfo.size(); i++) {

						PropertyInfo propertyInfo = mPropertyInfo.get(i);
						// A LinkedHashMap value acts as a holder: the entry whose key equals the
						// property name becomes a body parameter, so a PropertyInfo named X whose
						// map is {X: v} adds X=v, and other keys in the map are ignored.
						if (propertyInfo.getValue() instanceof LinkedHashMap) {
							@SuppressWarnings("unchecked")
							LinkedHashMap<String, Object> mLinkedHashMap = (LinkedHashMap<String, Object>) propertyInfo.getValue();
							String key = propertyInfo.getName();
							Object value = mLinkedHashMap.get(key);
							request.addProperty(key, value);
							if (value instanceof FeedbackSubjectLite) {
								// Registers FeedbackSubjectLite with the envelope so that ksoap2
								// can serialize it under the property's namespace and name.
								envelope.addMapping(propertyInfo.getNamespace(), key, FeedbackSubjectLite.class);
							}
						} else {
							// Any other value becomes a WS-Security Security header element with
							// one attribute named after the property and set to value.toString();
							// a null value throws, and the outer catch handles it.
							header[i] = new Element().createElement(
									"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
							header[i].setAttribute(null, propertyInfo.getName(), propertyInfo.getValue().toString());
						}
					}
				}

				envelope.headerOut = header;
				envelope.bodyOut = request;
				// dotNet mode makes ksoap2 encode the request in the style .NET-hosted services
				// expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE ht = new HttpTransportSE(at(mUrl));

				// debug makes HttpTransportSE keep the request and response dumps.
				ht.debug = true;

				try {
					// A failure here sets isOtherError but does not stop the method; getResponse
					// is still tried below, and any exception from it also sets the flag and
					// leaves response empty.
					ht.call(mSoapAction, envelope);
				} catch (IOException e) {
					isOtherError = true;
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					isOtherError = true;
					e.printStackTrace();
				} catch (Exception e) {
					isOtherError = true;
				}

				try {
					// A SOAP fault or a missing result throws here and is handled the same way as
					// a failed call.
					response = envelope.getResponse().toString();
				} catch (Exception e) {
					isOtherError = true;
					e.printStackTrace();
				}

			} catch (Exception e) {
				// Catches failures while building the envelope, such as a null property value;
				// these leave isOtherError false and response empty.
				e.printStackTrace();
			}
		}
		return response;
	}

	public boolean checkInternetConnectivity() {

		// Reads the active network on each call; a missing network, or one that is neither
		// connected nor connecting, counts as offline.
		boolean isNet = false;

		// Throws if mContext is null, and both request senders call this method outside their try
		// blocks.
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if ((mNetworkInfo == null) || (!mNetworkInfo.isConnectedOrConnecting())) {
			isNetError = true;
			isNet = false;
		} else {
			isNetError = false;
			isNet = true;
		}

		return isNet;
	}

}

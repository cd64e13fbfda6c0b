/*
 * Turns a generic content response from SAX events into GetGenericContentByUniqueNameResult
 * objects. A GetGenericContentByUniqueNameResult start tag opens a result, and a Language start
 * tag opens a UniqueNameLanguage. characters gathers the text since the latest start tag into
 * buffer, and endElement hands it to the open result or language entry by tag name, matched
 * case-insensitively. Finished results go into the list that getResult returns, and finished
 * language entries go into Langauge, kept apart from the results.
 */
package ae.gov.evtavik.handler;

import ae.gov.evtavik.vo.GetGenericContentByUniqueNameResult;
import ae.gov.evtavik.vo.UniqueNameLanguage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UniqueNameHandler extends DefaultHandler {
	private String tempVal;
	private GetGenericContentByUniqueNameResult mContentByUniqueNameResult;
	Boolean currentElement = false;
	UniqueNameLanguage mUniqueNameLanguage = new UniqueNameLanguage();
	private List<GetGenericContentByUniqueNameResult> GetGenericContentByUniqueNameResult = new ArrayList<GetGenericContentByUniqueNameResult>();
	private List<UniqueNameLanguage> Langauge = new ArrayList<UniqueNameLanguage>();
	private StringBuffer buffer;

	public List<GetGenericContentByUniqueNameResult> getResult() {
		return GetGenericContentByUniqueNameResult;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		// Both tempVal and buffer restart at each start tag, so an element's value never includes
		// text from before it opened.
		tempVal = "";
		if (localName.equalsIgnoreCase("GetGenericContentByUniqueNameResult")) {
			mContentByUniqueNameResult = new GetGenericContentByUniqueNameResult();
		} else if (localName.equalsIgnoreCase("Language")) {
			mUniqueNameLanguage = new UniqueNameLanguage();
		}
		buffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			tempVal = new String(ch, start, length);
		}
		String readChars = new String(ch, start, length);
		if (buffer != null) {
			buffer.append(readChars);
			// The joined buffer replaces the single chunk, so text split across callbacks, such as
			// "Ab" then "out", ends as "About".
			tempVal = buffer.toString();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName.equalsIgnoreCase("GetGenericContentByUniqueNameResult")) {
			GetGenericContentByUniqueNameResult.add(mContentByUniqueNameResult);
		} else if (localName.equalsIgnoreCase("Title")) {
			// Content fields are applied to the object created at the latest
			// GetGenericContentByUniqueNameResult start tag, so they need that tag to have opened
			// first.
			mContentByUniqueNameResult.setTitle(tempVal);
		} else if (localName.equalsIgnoreCase("UniqueName")) {
			mContentByUniqueNameResult.setUniqueName(tempVal);
		} else if (localName.equalsIgnoreCase("Content")) {
			mContentByUniqueNameResult.setContent(tempVal);
		} else if (localName.equalsIgnoreCase("LastModifiedDate")) {
			mContentByUniqueNameResult.setLastModifiedDate(tempVal);
		} else if (localName.equalsIgnoreCase("Description")) {
			mContentByUniqueNameResult.setDescription(tempVal);
		} else if (localName.equalsIgnoreCase("Active")) {
			// Language fields write into the entry opened at the latest Language start tag.
			mUniqueNameLanguage.setActive(tempVal);
		} else if (localName.equalsIgnoreCase("ID")) {
			mUniqueNameLanguage.setID(tempVal);
		} else if (localName.equalsIgnoreCase("LangCode")) {
			mUniqueNameLanguage.setLangCode(tempVal);
		} else if (localName.equalsIgnoreCase("LanguageCulture")) {
			mUniqueNameLanguage.setLanguageCulture(tempVal);
		} else if (localName.equalsIgnoreCase("Name")) {
			mUniqueNameLanguage.setName(tempVal);
		} else if (localName.equalsIgnoreCase("Language")) {
			Langauge.add(mUniqueNameLanguage);
		}

	}
}

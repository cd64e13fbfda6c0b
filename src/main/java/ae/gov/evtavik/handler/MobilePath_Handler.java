/*
 * Pulls a version string out of a SAX stream. A Keywords start tag opens a new MobilePathVo and
 * clears slot 0. Character callbacks gather text into currentValue and mirror it into that slot,
 * and the Keywords end tag copies the slot into the object's appVersion. getmMobilePath returns
 * the object for the last Keywords element seen, and setVersion and getVersion work on the same
 * slot the parser writes.
 */
package ae.gov.evtavik.handler;

import ae.gov.evtavik.MyApplication;
import ae.gov.evtavik.vo.MobilePathVo;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobilePath_Handler extends DefaultHandler {
	public Context mContext;
	Boolean currentElement = false;
	MobilePathVo mMobilePath;
	MyApplication mApp = new MyApplication();
	String currentValue = "";
	String[] MobilePathArray = new String[2];
	int track_currentValue = 0;

	public void setVersion(String version) {
		this.MobilePathArray[0] = version;
	}

	public String getVersion() {
		return MobilePathArray[0];
	}

	private ArrayList<MobilePathVo> MobilePathVos = new ArrayList<MobilePathVo>();

	public MobilePathVo getmMobilePath() {
		return mMobilePath;
	}

	public void setmMobilePath(MobilePathVo mMobilePath) {
		this.mMobilePath = mMobilePath;
	}

	/* it is encountering the start Tag */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		// Cleared at every start tag, so nested tags keep only the latest text:
		// <Keywords>a<x>b</x></Keywords> leaves slot 0 holding "b".
		currentValue = "";
		if (localName.equalsIgnoreCase("GetCategoryByUniqueNameResponse")) {

		} else if (localName.equalsIgnoreCase("Keywords")) {
			mMobilePath = new MobilePathVo();
			MobilePathArray[0] = null;

		}

	}

	/* encountering the end </tag> */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName.equalsIgnoreCase("Keywords")) {

			// Copies what slot 0 holds now: the text of Keywords, or null when it has none.
			mMobilePath.setappVersion(MobilePathArray[0]);

		}

	}

	/* fetches the value inside the tags */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		/** We fetch the tag value */
		if (currentElement) {
			// Appended because one run of text may arrive in several chunks; text after any end
			// tag is ignored until the next start tag.
			currentValue += new String(ch, start, length);
			MobilePathArray[0] = currentValue;

		}
	}

}

/*
 * Turns a news search response from SAX events into a list of SearchNewsResult objects. Each
 * GetNewsBySearchResult start tag opens a result with a fresh item list, each NewsView start tag
 * opens a NewsViewVo, and each Language start tag opens a UniqueNameLanguage. characters collects
 * element text into buffer. endElement routes that text by tag name, matched case-insensitively,
 * to the open item or language entry, then files finished items into the result and finished
 * results into the list getResult returns. Item field tags must come after a NewsView start tag,
 * since the item object exists only from then on.
 */
package ae.gov.evtavik.handler;

import ae.gov.evtavik.vo.NewsViewVo;
import ae.gov.evtavik.vo.SearchNewsResult;
import ae.gov.evtavik.vo.UniqueNameLanguage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchNewsHandler extends DefaultHandler {
	private String tempVal;
	private SearchNewsResult mSearchNewsResultVo;
	private NewsViewVo mNewsViewVo;
	Boolean currentElement = false;
	UniqueNameLanguage mUniqueNameLanguage = new UniqueNameLanguage();
	private StringBuffer buffer;

	private List<SearchNewsResult> SearchNewsResult = new ArrayList<SearchNewsResult>();
	private List<UniqueNameLanguage> Langauge = new ArrayList<UniqueNameLanguage>();
	private ArrayList<NewsViewVo> NewsView = new ArrayList<NewsViewVo>();

	public List<SearchNewsResult> getResult() {
		return SearchNewsResult;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		tempVal = "";
		if (localName.equalsIgnoreCase("GetNewsBySearchResult")) {
			mSearchNewsResultVo = new SearchNewsResult();
			// A fresh list for each result keeps the items of one result out of the next.
			NewsView = new ArrayList<NewsViewVo>();
		} else if (localName.equalsIgnoreCase("NewsView")) {
			mNewsViewVo = new NewsViewVo();
		} else if (localName.equalsIgnoreCase("Language")) {
			mUniqueNameLanguage = new UniqueNameLanguage();
		}
		// Reset at each start tag, so the text held at an end tag is only what was read since the
		// latest start tag.
		buffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			tempVal = new String(ch, start, length);
		}

		String readChars = new String(ch, start, length);
		// The buffer exists from the first start tag on, so tempVal becomes the joined chunks:
		// "Top " then "story" give "Top story".
		if (buffer != null) {
			buffer.append(readChars);
			tempVal = buffer.toString();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName.equalsIgnoreCase("GetNewsBySearchResult")) {
			// Results are added at their end tags, in document order.
			SearchNewsResult.add(mSearchNewsResultVo);

		} else if (localName.equalsIgnoreCase("NewsView")) {
			// NewsView items go into the list of the current result, begun at its start tag.
			NewsView.add(mNewsViewVo);
			mSearchNewsResultVo.setNewsView(NewsView);
		}

		else if (localName.equalsIgnoreCase("Title")) {
			mNewsViewVo.setTitle(tempVal);
		} else if (localName.equalsIgnoreCase("Headline")) {
			mNewsViewVo.setHeadline(tempVal);
		} else if (localName.equalsIgnoreCase("Content")) {
			mNewsViewVo.setContent(tempVal);
		} else if (localName.equalsIgnoreCase("Source")) {
			mNewsViewVo.setSource(tempVal);
		} else if (localName.equalsIgnoreCase("NewsDate")) {
			mNewsViewVo.setNewsDate(tempVal);
		} else if (localName.equalsIgnoreCase("MainImage")) {
			mNewsViewVo.setMainImage(tempVal);
		} else

		if (localName.equalsIgnoreCase("AuthorName")) {
			mNewsViewVo.setAuthorName(tempVal);
		} else if (localName.equalsIgnoreCase("AuthorComments")) {
			mNewsViewVo.setAuthorComments(tempVal);
		} else if (localName.equalsIgnoreCase("Summary")) {
			mNewsViewVo.setSummary(tempVal);
		}

		else if (localName.equalsIgnoreCase("Active")) {
			// Language fields fill the entry opened at the latest Language start tag, and the
			// finished entry goes into Langauge when that tag closes.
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

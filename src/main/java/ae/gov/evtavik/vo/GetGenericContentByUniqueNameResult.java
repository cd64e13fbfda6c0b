/*
 * Holds one generic content item as five strings (title, unique name, content, last-modified date
 * and description) plus a list of language entries; UniqueNameHandler fills the strings from the
 * tags of the same names.
 */
package ae.gov.evtavik.vo;

import java.util.ArrayList;

public class GetGenericContentByUniqueNameResult {

	String Title, UniqueName, Content, LastModifiedDate, Description;
	/**
	 * Left null by the constructor until setLanguage runs.
	 */
	ArrayList<UniqueNameLanguage> Language;

	/**
	 * The strings start empty, so the getters return "" rather than null when a tag never appears.
	 */
	public GetGenericContentByUniqueNameResult() {

		Title = "";
		UniqueName = "";
		Content = "";
		LastModifiedDate = "";
		Description = "";

	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUniqueName() {
		return UniqueName;
	}

	public void setUniqueName(String uniqueName) {
		UniqueName = uniqueName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getLastModifiedDate() {
		return LastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		LastModifiedDate = lastModifiedDate;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public ArrayList<UniqueNameLanguage> getLanguage() {
		return Language;
	}

	public void setLanguage(ArrayList<UniqueNameLanguage> language) {
		Language = language;
	}

}

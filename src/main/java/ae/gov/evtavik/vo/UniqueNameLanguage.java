/*
 * Describes one language entry with five strings: Active, ID, LangCode, LanguageCulture and Name.
 * Both SAX handlers create one per Language element and fill it from the child tags of the same
 * names, and every field starts empty.
 */
package ae.gov.evtavik.vo;

public class UniqueNameLanguage {

	String Active, ID, LangCode, LanguageCulture, Name;

	public UniqueNameLanguage() {
		Active = "";
		ID = "";
		LangCode = "";
		LanguageCulture = "";
		Name = "";

	}

	public String getActive() {
		return Active;
	}

	public void setActive(String active) {
		Active = active;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getLangCode() {
		return LangCode;
	}

	public void setLangCode(String langCode) {
		LangCode = langCode;
	}

	public String getLanguageCulture() {
		return LanguageCulture;
	}

	public void setLanguageCulture(String languageCulture) {
		LanguageCulture = languageCulture;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

}

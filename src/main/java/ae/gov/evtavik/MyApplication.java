/*
 * Keeps the app's UI language in shared preferences and applies it to the default Locale and to
 * the base context's resources. onCreate must run first, because every other instance method reads
 * mSharedPreferences or writes through mEditor. updateLanguage applies the saved choice, or the
 * device language while the first-time flag is absent or true. changeLanguage toggles between
 * English and Arabic, and getLangCode turns the saved choice into a numeric code.
 */
package ae.gov.evtavik;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class MyApplication extends Application {

	String isCurrentLang = LANG_EN;
	String version = "";
	boolean isLauching = true;
	public static final String LANG_AR = "ar";
	public static final String LANG_ARB = "arb";

	public static final String LANG_EN = "en";
	public static final String LANG_ENG = "eng";

	private static final String LANG_AR_NUMEREIC = "0";
	private static final String LANG_EN_NUMEREIC = "1";

	public static final int ENGLISH = 1;
	public static final int ARABIC = 0;

	public SharedPreferences mSharedPreferences;
	public SharedPreferences.Editor mEditor;

	@Override
	public void onCreate() {
		mSharedPreferences = getSharedPreferences(getString(R.string.pref_key),
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		super.onCreate();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Maps the default locale to "ar" or "en" only, so French, for example, yields "en". Once
	 * updateLanguage or changeLanguage has called Locale.setDefault, this reflects the app's
	 * choice, not the device's.
	 */
	public static String getLANG_EN_AR() {
		Locale defaultlocale = Locale.getDefault();
		String defaultLanguage = defaultlocale.getLanguage();
		if (defaultLanguage.equalsIgnoreCase(LANG_AR)) {
			return LANG_AR;
		} else {
			return LANG_EN;
		}
	}

	public void setVersion(String value) {
		version = value;
	}

	public String getVersion() {
		return version;
	}

	public void updateLanguage() {
		isCurrentLang = mSharedPreferences.getString(
				getString(R.string.pref_lag), LANG_EN);

		// While the first-time flag reads true, the stored value is overridden by the device
		// language, which is then saved below.
		if (mSharedPreferences.getBoolean(getString(R.string.pref_is_first_time), true)) {
			Locale defaultlocale = Locale.getDefault();
			String defaultLanguage = defaultlocale.getLanguage();
			if (defaultLanguage.equalsIgnoreCase(LANG_AR)) {
				isCurrentLang = LANG_AR;
			} else {
				isCurrentLang = LANG_EN;
			}

		}

		Locale locale = new Locale(isCurrentLang);
		// Saving the resolved value back means later reads of pref_lag see it, even when it came
		// only from the device locale.
		mEditor.putString(getString(R.string.pref_lag), isCurrentLang);
		mEditor.commit();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		// Resources loaded from the base context after this call use the new locale.
		getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources()
								.getDisplayMetrics());
	}

	public void changeLanguage() {
		isCurrentLang = mSharedPreferences.getString(
				getString(R.string.pref_lag), LANG_EN);
		Locale locale = null;
		// A stored "en" switches to Arabic; any other value, including "ar" or an unexpected
		// string, switches to English.
		if (isCurrentLang.equalsIgnoreCase(LANG_EN)) {
			locale = new Locale(LANG_AR);
			mEditor.putString(getString(R.string.pref_lag), LANG_AR);
		} else {
			locale = new Locale(LANG_EN);
			mEditor.putString(getString(R.string.pref_lag), LANG_EN);
		}
		// Writes false under the launch key in the same commit as the new language.
		mEditor.putBoolean(getString(R.string.pref_launch), false);
		mEditor.commit();
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources()
								.getDisplayMetrics());
	}

	public String getLangCode() {
		// Read fresh from preferences, not from the isCurrentLang field. "en" in any letter case
		// gives "1", and every other value gives "2". AboutUsFragment passes this as the language
		// argument to the content service.
		String isCurrentLang = mSharedPreferences.getString(getString(R.string.pref_lag), LANG_EN);
		if (isCurrentLang.equalsIgnoreCase(LANG_EN))
			return "1";
		else
			return "2";
	}

}

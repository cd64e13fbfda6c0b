/*
 * Shared helpers for the screens: an HTTP client with fixed timeouts, a connectivity check, an OK
 * dialog that can pop the current screen, spinner setup, input filters for names and two-decimal
 * amounts, an email pattern, an age window, and conversions between screen and service formats for
 * dates and amounts. Every method is stateless, so any screen can make its own instance. The date
 * and amount helpers fix Locale.US, so digits and separators stay ASCII whatever language the app
 * runs in.
 */
package ae.gov.evtavik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helpers shared by the screens: connectivity, alerts, spinners, input filters, and the date and
 * amount formats of the web services.
 */
public class AllMethods {

	/** Dates as the screens show them, day/month/year without padding. */
	static final String DATE_SCREEN = "d/M/yyyy";
	/** Dates as the web services take and give them. */
	static final String DATE_SERVICE = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Each call builds a new client that gives up after 15 seconds when connecting and after 35
	 * seconds of silence on an open socket.
	 */
	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 35000);
		return new DefaultHttpClient(params);
	}

	/**
	 * Delegates to WebService, building a new one for the given context on each call.
	 */
	public boolean check_Internet(Context context) {
		return new WebService(context).checkInternetConnectivity();
	}

	/**
	 * Shows the message with an OK button. With isLeaveScreen true, OK also leaves the current
	 * screen.
	 */
	public void alertDialogForValidation(final Context context, String title, String message, final boolean isLeaveScreen) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a MainHomeActivity can pop a screen, and its removeLastFragment
						// keeps a tab's first screen, so on a root screen OK only closes the
						// dialog.
						if (isLeaveScreen && context instanceof MainHomeActivity)
							((MainHomeActivity) context).removeLastFragment();
					}
				}).show();
	}

	public void setSpinnerAdapter(Context context, Spinner spinner, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayId, R.layout.row_spinner_textview);
		adapter.setDropDownViewResource(R.layout.row_textview);
		spinner.setAdapter(adapter);
	}

	/** Lets only letters and spaces into a name field. */
	public void onlyNameFilter(EditText editText) {
		// setFilters replaces any filters the field already had.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++)
					if (Character.isLetter(source.charAt(i)) || source.charAt(i) == ' ')
						kept.append(source.charAt(i));
				// Returning null accepts the typed text unchanged; otherwise only the kept
				// characters go in, so pasting "Sara 2Ali!" inserts "Sara Ali".
				return kept.length() == end - start ? null : kept;
			}
		} });
	}

	/** Lets an amount field hold digits with at most two decimals. */
	public void setTwoDecimalsFilter(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Rebuilds the text the field would hold after the edit, so the pattern judges the
				// whole value and not just the new characters.
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				// The empty string, "5." and "12.34" pass; typing a third decimal gives "12.345",
				// which fails, and returning "" drops the whole insertion.
				return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
			}
		} });
	}

	public boolean checkEmail(String email) {
		// The pattern must match the whole string: a name, @, a domain and a suffix of at least
		// two letters, so "sara@example" fails.
		return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}

	/** True when the from date falls on or after the 16th birthday and before the 18th. */
	public boolean checkYear16to18(long birth, long from) {
		Calendar sixteen = Calendar.getInstance();
		sixteen.setTimeInMillis(birth);
		// Calendar.add clamps the day, so someone born on 29 February reaches the 16th birthday on
		// 28 February of a non-leap year.
		sixteen.add(Calendar.YEAR, 16);
		Calendar eighteen = Calendar.getInstance();
		eighteen.setTimeInMillis(birth);
		eighteen.add(Calendar.YEAR, 18);
		return from >= sixteen.getTimeInMillis() && from < eighteen.getTimeInMillis();
	}

	/** "5/3/2010" to "2010-03-05T00:00:00"; text that is no date gives "". */
	public String setDateFormate(String date) {
		return convertDate(date, DATE_SCREEN, DATE_SERVICE);
	}

	/** "2010-03-05T00:00:00" to "5/3/2010"; text that is no date gives "". */
	public String setReverseDateFormate(String date) {
		return convertDate(date, DATE_SERVICE, DATE_SCREEN);
	}

	private String convertDate(String date, String from, String to) {
		try {
			// Both formatters are created per call, and SimpleDateFormat is lenient by default, so
			// "05/03/2010" parses like "5/3/2010"; any time of day is dropped when going to the
			// screen format.
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/** The time from one moment to a later one in years, months and days, as "1Y 2M 3D". */
	public String getYearMontheDiff(long from, long to) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(from);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(to);
		// Counts calendar months first: from 10 Jan 2000 to 13 Mar 2001 this gives 12 + 2 = 14.
		int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH)
				- start.get(Calendar.MONTH);
		start.add(Calendar.MONTH, months);
		// When adding the months overshoots the end, one month less is used: from 20 Jan to 10 Feb
		// the count is 1, but 20 Feb is after 10 Feb, so 0 months are used and the rest is counted
		// in days.
		if (start.after(end)) {
			months--;
			start.setTimeInMillis(from);
			start.add(Calendar.MONTH, months);
		}
		// Rounding the day count absorbs an hour gained or lost to daylight saving between the two
		// moments; in the example, 10 Mar to 13 Mar 2001 leaves 3 days.
		long days = Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
		// With 14 months, this gives 1Y 2M.
		return (months / 12) + "Y " + (months % 12) + "M " + days + "D";
	}

	/** "12345.6" to "12,345.60"; null or text that is no number stays as it is. */
	public String twoDecimalPriceValue(String value) {
		try {
			return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(value));
		} catch (RuntimeException e) {
			return value;
		}
	}

	public boolean isDeviceVersionHoneycombAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

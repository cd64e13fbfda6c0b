/*
 * Checks AllMethods under Robolectric, which supplies the EditText instances the input filter
 * tests need. The cases sit at the edges: unpadded and padded dates, emails missing a part,
 * filtered typing, birthday boundaries and month-end periods.
 */
package ae.gov.evtavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of AllMethods that the forms and calculators rest on. */
@RunWith(RobolectricTestRunner.class)
public class AllMethodsTest {

    AllMethods mAllMethods = new AllMethods();

    static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so each value is local midnight; the month here is 1-based
        // and Calendar's is 0-based, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void datesConvertBothWaysFromUnpaddedOrPaddedInput() {
        assertEquals("2010-03-05T00:00:00", mAllMethods.setDateFormate("5/3/2010"));
        assertEquals("2010-03-05T00:00:00", mAllMethods.setDateFormate("05/03/2010"));
        assertEquals("5/3/2010", mAllMethods.setReverseDateFormate("2010-03-05T00:00:00"));
        assertEquals("31/12/1999", mAllMethods.setReverseDateFormate(mAllMethods.setDateFormate("31/12/1999")));
        assertEquals("", mAllMethods.setDateFormate("not a date"));
    }

    @Test
    public void emailsNeedANameADomainAndASuffix() {
        assertTrue(mAllMethods.checkEmail("sara.ali+1@mail.example.ae"));
        assertFalse(mAllMethods.checkEmail("sara@example"));
        assertFalse(mAllMethods.checkEmail("sara example.com"));
        assertFalse(mAllMethods.checkEmail(""));
    }

    @Test
    public void inputFiltersKeepNamesAndTwoDecimalAmounts() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        mAllMethods.onlyNameFilter(name);
        // setText runs the filters, which drop the 2 and the exclamation mark.
        name.setText("Sara 2Ali!");
        assertEquals("Sara Ali", name.getText().toString());

        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        mAllMethods.setTwoDecimalsFilter(amount);
        amount.setText("12.34");
        assertEquals("12.34", amount.getText().toString());
        // The append would give 12.345, so the filter rejects the 5 and the text stays as it was.
        amount.append("5");
        assertEquals("12.34", amount.getText().toString());
        // setText filters against an empty field, so "1a" fails the pattern as a whole and nothing
        // is inserted.
        amount.setText("1a");
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void sixteenToEighteenIsFromThe16thBirthdayToBeforeThe18th() {
        long birth = day(1980, 1, 1);
        // The day before the 16th birthday is outside the window, the birthday itself is inside,
        // the day before the 18th birthday is inside, and the 18th birthday is outside.
        assertFalse(mAllMethods.checkYear16to18(birth, day(1995, 12, 31)));
        assertTrue(mAllMethods.checkYear16to18(birth, day(1996, 1, 1)));
        assertTrue(mAllMethods.checkYear16to18(birth, day(1997, 12, 31)));
        assertFalse(mAllMethods.checkYear16to18(birth, day(1998, 1, 1)));
    }

    @Test
    public void periodsCountYearsMonthsAndDays() {
        assertEquals("20Y 0M 0D", mAllMethods.getYearMontheDiff(day(2000, 1, 1), day(2020, 1, 1)));
        assertEquals("1Y 2M 3D", mAllMethods.getYearMontheDiff(day(2000, 1, 10), day(2001, 3, 13)));
        // Adding one month to 31 January clamps to 29 February 2000, which equals the end, so no
        // days remain.
        assertEquals("a month from a 31st ends on the last day", "0Y 1M 0D", mAllMethods.getYearMontheDiff(day(2000, 1, 31), day(2000, 2, 29)));
    }

    @Test
    public void pricesGetGroupingAndTwoDecimals() {
        assertEquals("12,345.60", mAllMethods.twoDecimalPriceValue("12345.6"));
        assertEquals("0.00", mAllMethods.twoDecimalPriceValue("0"));
        // Text that is no number comes back as it is.
        assertEquals("n/a", mAllMethods.twoDecimalPriceValue("n/a"));
    }
}

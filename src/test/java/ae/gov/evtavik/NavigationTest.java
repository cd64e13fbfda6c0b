/*
 * Drives the launched app with Robolectric and checks three things after taps, tab switches and
 * back presses: the fragment on top, the selected tab and the header title. Actions go through
 * views, the static MainHomeActivity.mTabHost or onBackPressed, and each is followed by idle()
 * before anything is asserted. Tabs keep separate fragment stacks, so the order of switches and
 * back presses decides what current() returns.
 */
package ae.gov.evtavik;

import static ae.gov.evtavik.AppTestSupport.current;
import static ae.gov.evtavik.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import ae.gov.evtavik.fragments.AboutUsFragment;
import ae.gov.evtavik.fragments.CalculateEndOfServicesFragment;
import ae.gov.evtavik.fragments.CalculatePreviousServicesFragment;
import ae.gov.evtavik.fragments.GetYourRequestFragment;
import ae.gov.evtavik.fragments.HomeFragment;
import ae.gov.evtavik.fragments.ListMediaFragment;
import ae.gov.evtavik.fragments.ServicesFragment;
import ae.gov.evtavik.fragments.SuggestionsFragment;
import ae.gov.evtavik.fragments.TrackYourRequestFragment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Idles after the click so callers can assert straight away.
     */
    private static void click(MainHomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeTilesOpenServicesMediaAndSuggestions() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();

        click(activity, R.id.fragment_home_linear_services);
        // Opening the services tile also changes the selected tab, not just the fragment on top.
        assertEquals(activity.getString(R.string.tab_services_id), MainHomeActivity.mTabHost.getCurrentTabTag());
        assertTrue(current(activity) instanceof ServicesFragment);

        MainHomeActivity.mTabHost.setCurrentTabByTag(activity.getString(R.string.tab_home_id));
        idle();
        click(activity, R.id.fragment_home_linear_media);
        assertTrue(current(activity) instanceof ListMediaFragment);
        assertEquals("Media", activity.getTopTitle());

        // Back from the media screen returns to the home screen, which holds the suggestions tile
        // clicked next.
        activity.onBackPressed();
        idle();
        click(activity, R.id.fragment_home_linear_suggestions);
        assertTrue(current(activity) instanceof SuggestionsFragment);
    }

    @Test
    public void servicesRowsOpenTheirScreens() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        activity.selectServiceTab();
        idle();
        // Row index and array index must match: row 0 opens CalculateEndOfServicesFragment, and
        // row 3 opens GetYourRequestFragment.
        Class<?>[] screens = { CalculateEndOfServicesFragment.class, CalculatePreviousServicesFragment.class,
                TrackYourRequestFragment.class, GetYourRequestFragment.class };
        for (int row = 0; row < screens.length; row++) {
            ListView list = (ListView) activity.findViewById(R.id.fragment_services_listview);
            list.performItemClick(null, row, row);
            idle();
            assertEquals(screens[row], current(activity).getClass());
            // Pops the opened screen so the next pass clicks on the services list again.
            activity.removeLastFragment();
            idle();
            assertTrue(current(activity) instanceof ServicesFragment);
        }
    }

    @Test
    public void eachTabKeepsItsOwnStackAndBackReturnsWithinIt() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        click(activity, R.id.fragment_home_linear_media);

        // The home tab still holds the media screen opened above, while the About us tab starts on
        // its own first screen.
        MainHomeActivity.mTabHost.setCurrentTabByTag(activity.getString(R.string.tab_aboutus_id));
        idle();
        assertTrue(current(activity) instanceof AboutUsFragment);
        // Back on a one-screen stack finishes the activity instead of switching tabs; the test
        // keeps using the finishing activity afterwards.
        activity.onBackPressed();
        assertTrue("a tab's first screen leaves the app on back", activity.isFinishing());

        MainHomeActivity.mTabHost.setCurrentTabByTag(activity.getString(R.string.tab_home_id));
        idle();
        assertTrue(current(activity) instanceof ListMediaFragment);
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getTopTitle());
    }

    @Test
    public void languageTabSwitchesLanguageAndRestarts() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // Language code 1 is English and 2 is Arabic, as the locale checks below confirm.
        assertEquals("1", activity.mApplication.getLangCode());

        // Selecting the language tab shows no screen: it flips the code, finishes the activity and
        // starts it again.
        MainHomeActivity.mTabHost.setCurrentTabByTag(activity.getString(R.string.tab_lang_id));
        idle();
        assertEquals("2", activity.mApplication.getLangCode());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), restart.getComponent().getClassName());

        // Builds the restarted activity from the captured intent; mTabHost is static, so the
        // switch below relies on it now holding the new activity's tab host.
        MainHomeActivity arabic = Robolectric.buildActivity(MainHomeActivity.class, restart).setup().get();
        idle();
        assertEquals("ar", arabic.getResources().getConfiguration().locale.getLanguage());
        assertEquals("2", arabic.mApplication.getLangCode());

        MainHomeActivity.mTabHost.setCurrentTabByTag(arabic.getString(R.string.tab_lang_id));
        idle();
        assertEquals("1", arabic.mApplication.getLangCode());
        // Switching back sets the default locale to English as well as the stored code.
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}

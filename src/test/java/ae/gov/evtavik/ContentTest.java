/*
 * Tests the app's read-only content screens against the ServicesServer: the version check,
 * guidelines, about us, the contact offices with their map, news and the gallery. Screens are
 * reached through the tab host, the home media tile and its list rows, or the header icons. Each
 * test waits for the screen's background load before reading web view data, list adapters or map
 * text. Some tests first change what the device reports, such as the installed version name, saved
 * preferences or the active network, before or after starting the app.
 */
package ae.gov.evtavik;

import static ae.gov.evtavik.AppTestSupport.alertMessage;
import static ae.gov.evtavik.AppTestSupport.current;
import static ae.gov.evtavik.AppTestSupport.idle;
import static ae.gov.evtavik.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ae.gov.evtavik.fragments.GuidelineDetailFragment;
import ae.gov.evtavik.fragments.ListGuidelineFragment;
import ae.gov.evtavik.fragments.NewsDetailsFragment;
import ae.gov.evtavik.fragments.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Switches tabs through the static tab host, using the tag string from resources, then idles
     * so the tab's fragment is in place.
     */
    private static void selectTab(MainHomeActivity activity, int tag) {
        MainHomeActivity.mTabHost.setCurrentTabByTag(activity.getString(tag));
        idle();
    }

    /**
     * Opens the media list from the home tile and clicks a row by position. In these tests row 0
     * leads to the news list and row 1 to the gallery.
     */
    private static void openMediaRow(MainHomeActivity activity, int row) {
        activity.findViewById(R.id.fragment_home_linear_media).performClick();
        idle();
        ((ListView) activity.findViewById(R.id.fragment_services_listview)).performItemClick(null, row, row);
        idle();
    }

    private static String webData(MainHomeActivity activity, int id) {
        // Reads the HTML last passed to loadDataWithBaseURL on that web view, as recorded by
        // Robolectric's shadow.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static String mapText(MainHomeActivity activity) {
        // The map fragment's root view is cast to a ViewGroup, and its first child to a TextView
        // that describes the map type, marker and coordinates. The tests match substrings of that
        // text.
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_contactus_details_map).getView();
        return ((TextView) ((android.view.ViewGroup) map).getChildAt(0)).getText().toString();
    }

    @Test
    public void sameVersionShowsNoUpgradeDialog() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // Waiting for the stored version first means the check has finished before the test
        // asserts that no dialog appeared.
        waitFor(() -> activity.mApplication.getVersion().equals("1.0"));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void olderVersionOffersTheUpgrade() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed version name is changed before the activity is built, so the check
        // compares the server's version against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainHomeActivity activity = AppTestSupport.startApp();
        assertEquals(activity.getString(R.string.Dialogmessage), alertMessage());
        assertEquals("1.0", activity.mApplication.getVersion());

        // The positive button starts a view intent for the app's store page, checked by its action
        // and data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ae.gov.evtavik", store.getDataString());
    }

    @Test
    public void helpIconListsGuidelinesAndOpensOne() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        activity.findViewById(R.id.header_imageview_help).performClick();
        // The list loads in the background, so the test waits until the fragment swap has happened
        // before reading it.
        waitFor(() -> current(activity) instanceof ListGuidelineFragment);
        ListView list = (ListView) activity.findViewById(R.id.fragment_services_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("End of service", activity.mListGuidelineData.get(1).getHelpTitle());

        // Clicking a row opens the detail once the looper is idled. The detail shows the body in
        // the web view and changes the header title.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(current(activity) instanceof GuidelineDetailFragment);
        assertTrue(webData(activity, R.id.fragment_aboutus_textview_about).contains("A pension is due after 20 years"));
        assertEquals("Guidelines", activity.getTopTitle());
    }

    @Test
    public void aboutUsShowsTheContentOfTheLanguage() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        selectTab(activity, R.string.tab_aboutus_id);
        // The web view's visibility is the sign that content has arrived and can be read.
        waitFor(() -> activity.findViewById(R.id.fragment_aboutus_textview_about).getVisibility() == View.VISIBLE);
        assertTrue(webData(activity, R.id.fragment_aboutus_textview_about).contains("About the Pension Fund"));
    }

    @Test
    public void contactUsLoadsEachOfficeOnceAndMovesTheMarker() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        selectTab(activity, R.string.tab_contactus_id);
        // The office name text tells when each office request has completed.
        TextView name = (TextView) activity.findViewById(R.id.fragment_contactus_textview_name);
        waitFor(() -> name.getText().toString().contains("Abu Dhabi office"));
        assertTrue(mapText(activity).contains("Marker Abu Dhabi office"));
        assertTrue(mapText(activity).contains("at 24.431200, 54.450100"));

        ((RadioButton) activity.findViewById(R.id.fragment_contactus_radio_alain)).setChecked(true);
        waitFor(() -> name.getText().toString().contains("Al Ain office"));
        assertTrue(mapText(activity).contains("at 24.225100, 55.760100"));

        ((RadioButton) activity.findViewById(R.id.fragment_contactus_radio_abudhabi)).setChecked(true);
        // No wait here: the office loaded earlier must already be shown when the radio button
        // changes.
        assertTrue("a loaded office is shown again without a request", name.getText().toString().contains("Abu Dhabi office"));

        ((RadioButton) activity.findViewById(R.id.fragment_contactus_radio_western)).setChecked(true);
        waitFor(() -> name.getText().toString().contains("Western Region office"));
        assertTrue("an office without coordinates keeps its place", mapText(activity).contains("Marker Western Region at 23.674719, 53.700208"));

        // The satellite checkbox switches the map type, which the map text reports as its first
        // words.
        activity.findViewById(R.id.fragment_contactus_details_checkbox_satellite).performClick();
        assertTrue(mapText(activity).startsWith("Satellite map"));

        activity.findViewById(R.id.fragment_contactus_linear_call).performClick();
        // The call row starts ACTION_DIAL with the office number, so the dialer opens without
        // placing the call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        activity.findViewById(R.id.fragment_contactus_linear_email).performClick();
        // The email row starts a chooser. The wrapped mail intent is taken from EXTRA_INTENT, and
        // its address is read from the scheme-specific part of its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@support.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void newsListsNewestFirstAndOpensTheDetail() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        openMediaRow(activity, 0);
        assertTrue(current(activity) instanceof NewsFragment);
        ListView list = (ListView) activity.findViewById(R.id.fragment_services_listview);
        // The adapter is set only after the news request returns, and the server supplies two
        // items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 0 holds the newer item, which shows the list is sorted newest first.
        assertEquals("New office opens in Al Ain",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_news_textview_text)).getText());

        // Row 1, the older item, opens a detail with its headline, formatted date, HTML body and
        // an image.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(current(activity) instanceof NewsDetailsFragment);
        assertEquals("Fund publishes its yearly report",
                ((TextView) activity.findViewById(R.id.fragment_news_details_textview_headline)).getText());
        assertEquals("March 05, 2014", ((TextView) activity.findViewById(R.id.fragment_news_details_textview_date)).getText());
        assertTrue(webData(activity, R.id.fragment_news_details_webview).contains("<b>yearly report</b>"));
        ImageView image = (ImageView) activity.findViewById(R.id.fragment_news_details_image_0_0);
        // The image loads in the background after the detail is shown, so only its arrival is
        // awaited.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void newsWithNothingFoundShowsAnEmptyList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Arabic and a finished first run are saved before start. With these the news request
        // finds no items.
        app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_lag), "ar")
                .putBoolean(app.getString(R.string.pref_is_first_time), false).commit();
        MainHomeActivity activity = AppTestSupport.startApp();
        openMediaRow(activity, 0);
        ListView list = (ListView) activity.findViewById(R.id.fragment_services_listview);
        // While loading, the progress dialog is the latest alert, and the wait ends when it is
        // hidden. An empty result leaves the list with no adapter, and no other alert replaces the
        // progress dialog.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(list.getAdapter());
        assertTrue("no failure alert", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void galleryShowsEachItemsImageAlsoInRecycledCells() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        openMediaRow(activity, 1);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());

        // The returned cell is passed back as convertView for position 1, which takes the
        // recycling path. The reused cell must get the second item's own bitmap and not keep the
        // first one.
        View cell = grid.getAdapter().getView(0, null, grid);
        BitmapDrawable first = (BitmapDrawable) cell.findViewById(R.id.grid_imageview).getBackground();
        assertNotNull(first.getBitmap());
        View recycled = grid.getAdapter().getView(1, cell, grid);
        BitmapDrawable second = (BitmapDrawable) recycled.findViewById(R.id.grid_imageview).getBackground();
        assertNotNull(second.getBitmap());
        assertNotSame(first.getBitmap(), second.getBitmap());
    }

    @Test
    public void withoutConnectionScreensSayTheInternetIsNotAvailable() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // With no active network reported, opening About us shows the internet-not-available
        // alert.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        selectTab(activity, R.string.tab_aboutus_id);
        assertEquals(activity.getString(R.string.validation_internet_notavailable), alertMessage());
    }

    @Test
    public void unreachableServicesMakeTheNewsAlert() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();
        // Only the news load runs against the unreachable URL, and it ends in the failed-send
        // alert.
        AppTestSupport.whileServicesDown(() -> {
            openMediaRow(activity, 0);
            assertEquals(activity.getString(R.string.alert_sent_failed), alertMessage());
        });
    }
}

/*
 * Shared helpers for the Robolectric tests. startApp brings up the ServicesServer and the home
 * activity, and the other helpers drive the main looper, because the app's AsyncTasks work on
 * other threads and post their results back to it. waitFor polls a condition and idles the looper
 * between checks, and alertMessage builds on it to read the newest alert. whileServicesAt swaps
 * the services URL system property for the length of some steps and restores it afterwards.
 */
package ae.gov.evtavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import evtavik.stub.ServicesServer;

/** Starts the app against the services stand-in and waits for its background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static MainHomeActivity startApp() throws Exception {
        // The server is started first so it is already running when setup() takes the activity
        // through its lifecycle.
        ServicesServer.start();
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds after the call. Each pass sleeps 10 ms so worker threads can
        // progress, then idles the looper so their posted results arrive before the condition is
        // checked again. The assertion fails the test once the deadline has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps with the services unreachable, as when the connection drops. */
    public static void whileServicesDown(Step steps) throws Exception {
        whileServicesAt("http://127.0.0.1:9", steps);
    }

    /** Runs the steps with the app pointed at another services host, then back at the stand-in. */
    public static void whileServicesAt(String base, Step steps) throws Exception {
        String url = System.getProperty(ServicesServer.URL_PROPERTY);
        System.setProperty(ServicesServer.URL_PROPERTY, base);
        try {
            steps.run();
        } finally {
            // The restore sits in finally, so a failing step still leaves the later steps and
            // tests pointed at the URL that was set before.
            System.setProperty(ServicesServer.URL_PROPERTY, url);
        }
    }

    public interface Step {
        void run() throws Exception;
    }

    public static Fragment current(MainHomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Waits for an alert with a message, not a progress dialog, and returns its message. */
    public static String alertMessage() throws InterruptedException {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && !(dialog instanceof android.app.ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

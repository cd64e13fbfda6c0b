/*
 * Starts the app, reads the header title and each tab's label, prints both and asserts the start
 * state. It then draws the window into a bitmap and saves it as a PNG. GraphicsMode NATIVE makes
 * Robolectric draw real pixels, which the screenshot needs.
 */
package ae.gov.evtavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import ae.gov.evtavik.fragments.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher shows the header and the five tabs with Home selected. Also the README's
 * start command: it prints the title and the tabs and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsHeaderFiveTabsAndHome() throws Exception {
        MainHomeActivity activity = AppTestSupport.startApp();

        String title = ((TextView) activity.findViewById(R.id.header_textview_title)).getText().toString();
        TabWidget tabs = MainHomeActivity.mTabHost.getTabWidget();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Labels are joined with " | ", with none before the first, and each is read from its
            // tab indicator's tab_text view.
            labels.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_text)).getText());
        }
        System.out.println("Title: " + title);
        System.out.println("Tabs: " + labels);

        assertEquals("Home", title);
        assertEquals("Home | Services | About us | Contact us | Arabic", labels.toString());
        assertEquals(activity.getString(R.string.tab_home_id), MainHomeActivity.mTabHost.getCurrentTabTag());
        assertTrue(AppTestSupport.current(activity) instanceof HomeFragment);
        // Both header icons show on the start screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_imageview_option).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_imageview_help).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves from the working directory; a missing target folder makes the
        // stream throw FileNotFoundException.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

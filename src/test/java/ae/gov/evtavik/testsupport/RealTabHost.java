/*
 * Takes effect only where a test's Robolectric configuration lists these shadows; extending
 * ShadowViewGroup keeps the usual view-group shadowing for the host.
 */
package ae.gov.evtavik.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric as the app's host, with the platform's own TabHost: Robolectric's shadow of it keeps
 * the tabs in a list and lays their indicators over the screen instead of into the TabWidget. These
 * shadows replace it and implement nothing, so the real TabHost and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * No superclass, since TabSpec is not a view.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

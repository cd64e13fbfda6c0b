/*
 * Lets a WebView inside a scrolling parent keep its touches, so its own content scrolls.
 */
package ae.gov.evtavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside a scroll view that keeps its own touches, so it scrolls its content instead of
 * the page around it.
 */
public class TouchyWebView extends WebView {

	public TouchyWebView(Context context) {
		super(context);
	}

	public TouchyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asked again on every event, because the parent clears this request whenever a new
		// gesture starts.
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
}

/*
 * Tests the in-app browser. It must load the LINK extra, keep the current page across recreation,
 * enable JavaScript and set a WebViewClient, and go back through its history on the back key
 * before finishing. The toolbar back image must also close the screen. The shadow WebView fetches
 * nothing, so the history is filled in by hand with pushEntryToHistory.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import ir.vallavio.android.momir.tv.ritv.activates.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * These URLs are never fetched; the shadow only records them, so no server is needed.
     */
    private static final String FIRST = "http://localhost/first.html";
    private static final String SECOND = "http://localhost/second.html";

    private ActivityController<WebViewActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("LINK", FIRST);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private WebView webView(ActivityController<WebViewActivity> controller) {
        return controller.get().findViewById(R.id.web_activity_webvew);
    }

    private void pressBack(WebViewActivity activity) {
        // Calls onKeyDown directly rather than dispatching the event, so only the activity's own
        // key handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheLinkKeepsItOnRecreateAndBackWalksTheHistoryThenCloses() {
        ActivityController<WebViewActivity> controller = open();
        assertEquals(FIRST, shadowOf(webView(controller)).getLastLoadedUrl());
        // Two history entries, with SECOND as the current one, so the first back press has a page
        // to return to.
        shadowOf(webView(controller)).pushEntryToHistory(FIRST);
        shadowOf(webView(controller)).pushEntryToHistory(SECOND);

        // recreate replaces the activity, so the WebView is looked up again through
        // controller.get() after this line.
        controller.recreate();
        // After recreation, the page shown is the last history entry, not the LINK extra that was
        // loaded first.
        assertEquals(SECOND, webView(controller).getUrl());
        assertTrue(webView(controller).getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView(controller)).getWebViewClient() != null);

        pressBack(controller.get());
        assertEquals(FIRST, webView(controller).getUrl());
        // With history left, a back press only steps back; the next press, at FIRST, has nothing
        // left and finishes the activity.
        assertFalse(controller.get().isFinishing());
        pressBack(controller.get());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theToolbarBackImageClosesTheScreen() {
        ActivityController<WebViewActivity> controller = open();
        controller.get().findViewById(R.id.web_activity_toolbar_img_back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}

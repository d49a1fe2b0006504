/*
 * Checks two web page overlays on a plain Robolectric activity: the force-update page, which is
 * added into the activity's content view, and the web-view dialog, which opens once its page has
 * loaded. Each test calls the plugin's static methods, then reads the outcome from the view tree,
 * the Robolectric WebView shadow and the messages recorded for Unity. The JavaScript bridge
 * registered under "Android" is taken from the shadow and called directly, in place of a click
 * inside the page.
 */
package com.veldatro.plugins.forceupdate;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldatro.plugins.TestSupport;

import com.veldatro.plugins.utilities.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        TestSupport.clearUnity();
    }

    @Test
    public void forceUpdatePageShowsHidesAndShowsAgain() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ForceUpdateWebView.showHTMLView(activity, 80, 60);
        // Showing a second time while the page is up must not stack another view, so the child
        // count stays at one.
        ForceUpdateWebView.showHTMLView(activity, 80, 60);
        assertEquals(1, content.getChildCount());
        WebView page = (WebView) ForceUpdateWebView.getWebView(activity);
        // The WebView sits inside the single child added to content, not directly in content.
        assertEquals(content.getChildAt(0), page.getParent());

        ForceUpdateWebView.hideProgressBar(activity);
        // The main looper is run before checking, so any removal posted to it has happened; the
        // same WebView is then detached rather than left in an old parent.
        ShadowLooper.idleMainLooper();
        assertEquals(0, content.getChildCount());
        assertNull(page.getParent());

        ForceUpdateWebView.showHTMLView(activity, 80, 60);
        // Showing again reuses the same WebView object and attaches it under the new child.
        assertEquals(content.getChildAt(0), page.getParent());

        ((ForceUpdateWebView) shadowOf(page).getJavascriptInterface("Android")).onButtonClicked("update");
        assertEquals(Collections.singletonList("update"), unity("RGPluginManager", "onWebViewButtonClicked"));
    }

    @Test
    public void webViewDialogShowsOnLoadAndAnswersUnity() {
        // After the URL come width and height as screen percentages, then the Unity object and
        // method that receive the answers.
        WebViewDialog.showDialog(activity, "https://example.org/offer", 50, 50, "Offer", "OnOffer");
        WebView page = WebViewDialog.webView;
        assertEquals("https://example.org/offer", shadowOf(page).getLastLoadedUrl());
        // The dialog is built at once but stays hidden until the page reports it has finished
        // loading.
        assertFalse(WebViewDialog.dialog.isShowing());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "https://example.org/offer");
        assertTrue(WebViewDialog.dialog.isShowing());
        android.view.WindowManager.LayoutParams size = WebViewDialog.dialog.getWindow().getAttributes();
        // The size is the screen size times the percentage with integer division, e.g. a 1080 wide
        // screen at 50 gives 540.
        assertEquals(Util.getScreenWidth(activity) * 50 / 100, size.width);
        assertEquals(Util.getScreenHeight(activity) * 50 / 100, size.height);

        ((WebViewDialog) shadowOf(page).getJavascriptInterface("Android")).onButtonClicked("buy");
        // An image that fails on the loaded page is no failure of the page.
        client.onReceivedError(page, (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (request, method, args) -> false), null);
        // The proxied request answers false to every call, so it reports no main-frame failure and
        // sends nothing; this failure of the loaded URL sends an empty string after the bridge's
        // "buy".
        client.onReceivedError(page, -2, "offline", "https://example.org/offer");
        assertEquals(Arrays.asList("buy", ""), unity("Offer", "OnOffer"));
    }
}

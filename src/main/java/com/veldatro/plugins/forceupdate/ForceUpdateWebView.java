/*
 * Shows a web page over the current activity's content, using a single WebView that is built
 * lazily with JavaScript enabled. A JavaScript bridge named "Android" passes button clicks from
 * the page to Unity. showHTMLView wraps the shared WebView in a transparent full-screen
 * LinearLayout and uses margins to shrink it to the requested percentages of the screen.
 * hideProgressBar later finds that holder and removes it. Both display methods cast the context to
 * Activity, and the static WebView keeps its loaded page between a show and the next hide.
 */
package com.veldatro.plugins.forceupdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class ForceUpdateWebView {
    /**
     * Created on the first getWebView call and kept in this static field. Hiding only detaches it,
     * so the next show reuses the same page without loading it again.
     */
    private static WebView webView;

    /**
     * Only the first call's context is used to build the view. Later calls return the stored
     * instance and ignore their argument.
     */
    public static View getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // A throwaway instance serves only as the bridge object, so the page reaches
            // onButtonClicked as Android.onButtonClicked.
            webView.addJavascriptInterface(new ForceUpdateWebView(), "Android");
            webView.loadUrl("https://staging.example/forceupdate/forceupdate.html");
        }

        return webView;
    }
    /**
     * _width and _height are percentages of the screen size, not pixels.
     */
    public static void showHTMLView(final Context context,final int _width,final int _height) {
    // This is important to set the view on Android UI thread
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View rootView = ((Activity)context).getWindow().getDecorView();
                final ViewGroup layout = (ViewGroup) rootView.findViewById(android.R.id.content);
                // A WebView with no parent gives a null here, and indexOfChild then returns -1.
                // Once the holder sits inside content, the index is 0 or more, so a repeated call
                // adds nothing.
                int holderIndex = layout.indexOfChild((View) getWebView(context).getParent());
                // Check duplicate call of this method
                if (holderIndex < 0) {
                    // Example: a screen width of 1080 with _width 80 gives (1080 - 864) / 2 = 108
                    // px. Values above 100 make the margin negative.
                    int left = (Util.getScreenWidth(context) - (Util.getScreenWidth(context) * _width / 100)) / 2;
                    int top = (Util.getScreenHeight(context) - (Util.getScreenHeight(context) * _height / 100)) / 2;
                    // The right margin is computed the same way as the left one, so the view stays
                    // centered horizontally.
                    int right = (Util.getScreenWidth(context) - (Util.getScreenWidth(context) * _width / 100)) / 2;
                    int bottom = (Util.getScreenHeight(context) - (Util.getScreenHeight(context) * _height / 100)) / 2;
                    LinearLayout holder = new LinearLayout(context);
                    LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.setLayoutParams(holderParams);
                    holder.setBackgroundColor(Color.TRANSPARENT);
                    holder.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The view is sized by these margins inside a MATCH_PARENT holder rather than
                    // by a fixed width or height.
                    webViewParams.setMargins(left, top, right, bottom);
                    holder.addView(getWebView(context), webViewParams);
                    layout.addView(holder);
                }
            }
        });
    }
    /**
     * Removes the overlay added by showHTMLView. The removal is posted to the content view so that
     * it runs on the UI thread.
     */
    public static void hideProgressBar(Context context) {
        try {
            Activity activity = (Activity) context;
            final View rootView = activity.getWindow().getDecorView();
            if (webView != null) {
                final ViewGroup layout = (ViewGroup) rootView.findViewById(android.R.id.content);
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        //search for the web view's holder
                        for (int i = 0; i < layout.getChildCount(); i++) {

                            //if found
                            if (layout.getChildAt(i) == webView.getParent()) {

                                //remove
                                ((ViewGroup) layout.getChildAt(i)).removeView(webView);
                                // The holder is empty once the WebView is detached, so it is
                                // removed too. The loop then stops because index i no longer
                                // points at it.
                                layout.removeViewAt(i);
                                //redraw the layout
                                layout.postInvalidateDelayed(100);
                                break;
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A context that is not an Activity fails the cast above and only gets its stack trace
            // printed here.
            e.printStackTrace();
        }
    }
    /**
     * Page script calls this on a WebView background thread, not on the UI thread.
     */
    @JavascriptInterface
    public void onButtonClicked(String btnName)
    {
        Log.d("TAG", "onButtonClicked: "+btnName);
        // The game object name is fixed here, unlike WebViewDialog, which uses a target chosen by
        // its caller.
        UnityController.sendMessageToUnity("RGPluginManager", "onWebViewButtonClicked", btnName);

    }


}

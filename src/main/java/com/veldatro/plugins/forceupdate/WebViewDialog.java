/*
 * Shows a URL in a titleless AlertDialog that cannot be cancelled, sized as a percentage of the
 * screen, and reports the result to a Unity object and method chosen by the caller. showDialog
 * stores the size and the Unity target in static fields, then createDialog builds a fresh WebView.
 * A WebViewDialog instance acts as both its client and its JavaScript bridge. The dialog stays
 * hidden until onPageFinished shows it. Main-page load errors send an empty string to the stored
 * Unity method, and button clicks send the button name to it.
 */
package com.veldatro.plugins.forceupdate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class WebViewDialog extends WebViewClient {
    /**
     * Holds the most recently created dialog. Each showDialog replaces it, and onPageFinished
     * shows whichever dialog is stored at that moment.
     */
    protected static AlertDialog dialog;
    /**
     * Set by showDialog before createDialog reads them. They are reused again in onPageFinished.
     */
    private static int dialogWidth, dialogHeight;
    /**
     * Shared by every instance's callbacks, so errors and clicks always go to the target from the
     * latest showDialog.
     */
    private static String unityGameObject, unityFunction;
    protected static WebView webView;

    /**
     * The height percentage comes before the width percentage in this parameter list.
     */
    public static void showDialog(Context context, String urlAddress, final int heightPercentage, final int widthPercentage, final String _unityGameObject, final String _unityFunction) {
        try {
            // Cancels any dialog that is still showing before the static fields are overwritten.
            dismissDialog();
            RGPluginsLog.d("WebViewDialog.showDialog()->>urlAddress:" + urlAddress);
            RGPluginsLog.d("WebViewDialog.showDialog()->>heightPercentage:" + heightPercentage);
            RGPluginsLog.d("WebViewDialog.showDialog()->>widthPercentage:" + widthPercentage);

            // Example: a screen width of 1080 with widthPercentage 90 gives 972 px.
            dialogWidth = (Util.getScreenWidth(context) * widthPercentage) / 100;
            dialogHeight = (Util.getScreenHeight(context) * heightPercentage) / 100;
            unityFunction = _unityFunction;
            unityGameObject = _unityGameObject;

            Activity activity = (Activity) context;
            dialog = createDialog(context, urlAddress);

        } catch (Exception e) {
            // A failure to build the dialog reaches Unity the same way as a load error, as an
            // empty string.
            UnityController.sendMessageToUnity(_unityGameObject, _unityFunction, "");
            e.printStackTrace();
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    /**
     * Reads dialogWidth and dialogHeight, so it relies on showDialog having set them first. The
     * returned dialog is not shown here.
     */
    public static AlertDialog createDialog(Context context, String urlAddress) {
        WebViewDialog webView_dialog = new WebViewDialog();
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(webView_dialog, "Android");
        webView.setWebViewClient(webView_dialog);
        webView.loadUrl(urlAddress);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(webView);
        // A back press cannot close it. Only dismissDialog, or being replaced by a new showDialog,
        // removes it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        return alertDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The dialog is only shown once the page has loaded
        if (dialog != null) {
            // Runs for every finished page load in this WebView, so navigating inside the dialog
            // calls show and setLayout again.
            RGPluginsLog.d("WebViewDialog.onPageFinished()->>Web View Load Complete");
            // The first show resets the window's size, so the size is set once it is showing.
            dialog.show();
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Report the load failure to Unity with an empty result
        Log.d("TAG", "Received error in Deprecated API, Web View");
        // The deprecated form of the error callback does not tell the main page apart from its
        // resources, so every error it receives is reported.
        UnityController.sendMessageToUnity(unityGameObject, unityFunction, "");
    }

    /**
     * The WebResourceRequest form reports errors for subresources as well, which is why it filters
     * on isForMainFrame.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d("TAG", "Received error in New API, Web View");
        // Only the page itself failing is reported, not one of its images or scripts.
        if (request.isForMainFrame()) UnityController.sendMessageToUnity(unityGameObject, unityFunction, "");
    }


    /**
     * Page script calls this as Android.onButtonClicked on a WebView thread.
     */
    @JavascriptInterface
    public void onButtonClicked(String btnName) {
        Log.d("TAG", "onButtonClicked: " + btnName);
        // The button name goes to the same Unity method that receives load errors, so Unity treats
        // an empty string as failure.
        UnityController.sendMessageToUnity(unityGameObject, unityFunction, btnName);

    }

}

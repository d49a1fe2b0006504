/*
 * Shares text, an image or a video from an Android activity to other apps through ACTION_SEND. The
 * three public OnSocialShare methods only choose a MIME type and, for files, a FileProvider URI,
 * then hand off to share. On the UI thread, share lists the activities that accept that type and
 * keeps those in the optional package list. It then either opens the single match directly or
 * shows a chooser built on ChooserArrayAdapter. invokeApplication sends the targeted intent and
 * reports the chosen package to Unity, while the cache and MediaStore helpers produce files or
 * URIs that callers can feed in.
 */
package com.veldatro.plugins.socialshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ArrayAdapter;

import com.veldatro.plugins.utilities.Util;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialClass {
    Activity activity;

    private static final String SHARE_TYPE_TEXT = "text/*";
    private static final String SHARE_TYPE_IMAGE = "image/*";
    private static final String SHARE_TYPE_VIDEO = "video/*";

    /*****************
     * To Share Text Only
     *****************/
    public static void OnSocialShareText(final Context context, String textToShare, String shareTitle, String pkgToInclude) {
        // Text shares carry no stream, so no URI access is granted and invokeApplication adds no
        // EXTRA_STREAM.
        share(context, null, SHARE_TYPE_TEXT, textToShare, shareTitle, pkgToInclude);
    }
    /*******************
     * To Share Image With Text
     *******************/
    public static void OnSocialShareImageText(final Context context, String textToShare, String shareTitle, String filePath, String pkgToInclude) {
        // If the path cannot be mapped to a content URI this is null, and the share still goes
        // ahead with text and subject only.
        Uri fileUri = getUriFromFile(context, filePath);
        share(context, fileUri, SHARE_TYPE_IMAGE, textToShare, shareTitle, pkgToInclude);
    }
    /******************
     * To Share Video With Text
     *******************/
    public static void OnSocialShareVideoText(final Context context, String textToShare, String shareTitle, String filePath, String pkgToInclude) {
        Uri fileUri = getUriFromFile(context, filePath);
        share(context, fileUri, SHARE_TYPE_VIDEO, textToShare, shareTitle, pkgToInclude);
    }

    /**
     * The work runs later on the UI thread, so the caller returns before any dialog or app
     * appears.
     */
    private static void share(final Context context, final Uri fileUri, final String shareType, final String textToShare, final String shareTitle, final String pkgToInclude){

        // context must be an Activity; the cast happens outside the try, so any other Context
        // throws ClassCastException straight to the caller.
        final Activity activity =(Activity) context;
        activity.runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(shareType);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which
                    // are the ones an implicit ACTION_SEND can start.
                    final List<ResolveInfo> resolveInfoList = activity.getPackageManager().
                            queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    final List<String> packageNamesList =  new ArrayList<String>();

                    List<String> pkgToIncludeList = new ArrayList<String>();
                    // pkgToInclude is a comma-separated list matched exactly against package
                    // names, spaces included. When it is null every package passes the filter.
                    if(pkgToInclude != null){
                        // For example "com.a,com.b" yields [com.a, com.b]; a listed package that
                        // is not installed simply matches nothing.
                        pkgToIncludeList = Arrays.asList(pkgToInclude.split(","));
                    }

                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        String pkgName = resolveInfo.activityInfo.packageName;
                        if(pkgToInclude == null || pkgToIncludeList.contains(pkgName)){
                            // Required so that the application has permission to access the URI
                            if(shareType != SHARE_TYPE_TEXT && fileUri != null){
                                context.grantUriPermission(pkgName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            // Names are added once per matching activity, so an app with two share
                            // activities appears twice in the chooser.
                            packageNamesList.add(pkgName);
                        }
                    }

                    // When exactly one target passes the filter, the chooser dialog is skipped.
                    if(packageNamesList.size() == 1){
                        invokeApplication(activity, packageNamesList.get(0), resolveInfoList.get(0), shareType, textToShare, shareTitle, fileUri);
                    }else{
                        // Reached for zero or several matches; with zero the dialog opens with its
                        // title but no rows.
                        final ArrayAdapter<String> adapter = new ChooserArrayAdapter(activity,
                                android.R.layout.select_dialog_item, android.R.id.text1, packageNamesList) ;
                        AlertDialog.Builder dialogBuilder;
                        // The themed Builder constructor exists only from API 11, so older devices
                        // get the default dialog style.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            dialogBuilder = new AlertDialog.Builder(activity);
                        } else {
                            dialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                        }
                        dialogBuilder.setIcon(android.R.drawable.ic_menu_share)
                                .setTitle("Choose App to share")
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    // item is the clicked row index in an adapter built on
                                    // packageNamesList, so it selects that row's package.
                                    public void onClick(DialogInterface dialog, int item) {
                                        invokeApplication(activity, packageNamesList.get(item), resolveInfoList.get(item),
                                                shareType, textToShare, shareTitle, fileUri);
                                    }
                                }).show();
                    }
                } catch (final Exception e) {
                    // Failures here are only printed; the caller has already returned and receives
                    // no signal.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Writes the bytes to fileName in the external cache directory and returns that path even when
     * the write failed, so the result does not show success.
     */
    public static String saveFileInCacheDir(Context context, byte[] bytesArray, String fileName){
        String destPath = context.getExternalCacheDir().getAbsolutePath() + "/" + fileName;

        FileOutputStream out = null;
        try {
            System.out.println("Array Size: " + bytesArray.length);
            out = new FileOutputStream(destPath);
            out.write(bytesArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeStream(out);
        }
        return destPath;
    }

    /**
     * Copies an existing file into the external cache directory under fileName, returning the new
     * path, or null when Util.copyFile reports failure.
     */
    public static String saveFileInCacheDir(Context context, String filePath, String fileName){
        String destPath = context.getExternalCacheDir().getAbsolutePath() + "/" + fileName;
        boolean status = Util.copyFile(filePath, destPath);
        if(!status){
            destPath = null;
        }
        return destPath;
    }

    /**
     * Saves the decoded bytes as a quality-100 JPEG named Image.jpg, so each call overwrites the
     * previous one. It returns a file: URI, or null when any step throws, such as when the bytes
     * do not decode.
     */
    public static Uri getUriFromCacheDir(Context context, byte[] imageBytes) {
        Uri uri;
        try {

            File cacheDir= context.getExternalCacheDir();
            FileOutputStream out = new FileOutputStream(cacheDir.getAbsolutePath() +"/Image.jpg");
            Bitmap bitmap =  BitmapFactory.decodeByteArray(imageBytes , 0, imageBytes.length);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Util.closeStream(out);

            File f = new File(cacheDir.getAbsolutePath() +"/Image.jpg");
            uri = Uri.fromFile(f);
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    public static Uri getUriFromFile(Context context, String filePath) {
        Uri uri;
        try {
            // The authority is the app's package name plus ".provider", e.g.
            // com.example.app.provider; FileProvider throws when no provider has that authority or
            // the file lies outside its paths, which yields null here.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                    new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;

    }

    /**
     * setPackage restricts the implicit ACTION_SEND to the chosen app. EXTRA_TEXT, EXTRA_SUBJECT
     * and, when present, EXTRA_STREAM carry the content.
     */
    private static void invokeApplication(final Context context, String packageName,
                                          ResolveInfo resolveInfo, String activityType, String message, String Subject, Uri UriFile) {
        Activity activity =(Activity) context;

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(activityType);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Packages whose name contains this substring also receive the message as EXTRA_TITLE.
        if (packageName.contains("instagram")) {
            intent.putExtra(Intent.EXTRA_TITLE, message);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT,Subject);
        if (UriFile != null) {
            intent.putExtra(Intent.EXTRA_STREAM, UriFile);
        }

        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);

        // Sent as soon as startActivity returns, so Unity learns which package was chosen, not
        // whether the share finished; the receiving object must be named RGSocialShare.
        UnityPlayer.UnitySendMessage("RGSocialShare", "OnSocialShareComplete", packageName);

    }

    /**
     * Shows an alert whose only button, labelled NO, just dismisses it.
     */
    public static void showErrorMessage(Context context, String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Error!");
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show(); }

    /**
     * Saves the bitmap into the shared MediaStore image collection under the title "Title" and
     * returns the resulting URI, or null when the save fails.
     */
    public static Uri getBitmapUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Behaves exactly like getBitmapUri, storing the bitmap in the MediaStore image collection and
     * returning its URI or null.
     */
    public static Uri getVideoUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }
}

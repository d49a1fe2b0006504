/*
 * Static Android helpers for a plugin layer cover screen scaling, toasts and dialogs, runtime
 * permissions, private, external and asset files, preferences, JSON access, Java serialization,
 * zip extraction and hashing. Overloads without a Context read the static context field, so
 * setContext must run before them. Every external-storage read goes through
 * isExternalStorageReadable, which in turn asks isPermissionGranted. Text readers all end in
 * readDataFromInputStream, which joins lines and closes the stream. Scale helpers divide
 * getScreenWidth and getScreenHeight by a 1024x720 base, and most failures are logged and turned
 * into null, empty, zero, false or -1 results rather than thrown.
 */
package com.veldatro.plugins.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the class is final and no method needs an instance.
 */
@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
public final class Util implements RGDebugTags{
    /**
     * Shared Context read by the overloads that take none; it stays null until setContext is
     * called, and each of those overloads then behaves as its own comment describes.
     */
    static public Context context;
    /**
     * One Random instance shared by every getRandomInt call.
     */
    private static Random random = new Random();

    /**
     * Replaces the shared context, so a later call changes what every no-Context overload uses.
     */
    static public void setContext(Context contextTemp){
        context = contextTemp;
    }

    /**
     * Logs the requested value first and then writes it into RGPluginsLog.isDebug.
     */
    public static void setDebugFlag(boolean setter) {
        RGPluginsLog.importantLog("RG_Utils: ", "Set debug flag for Native Logs: " + setter);
        RGPluginsLog.isDebug = setter;

    }

    /**
     *
     * Helper function to check whether the app is currently pinned (lock task mode) or not.
     * @return true if the app is in pinned mode, false otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean isAppInPinnedMode(Context context) {
        // Stays false below Lollipop, where neither lock-task query is made.
        boolean isAppPinned = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // From Marshmallow on only LOCK_TASK_MODE_PINNED counts, so the LOCK_TASK_MODE_LOCKED
        // state returns false.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED){
                isAppPinned = true;
            }
        } else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            // On Lollipop and Lollipop MR1 the older boolean query is true for any lock task mode,
            // pinned or not.
            isAppPinned = am.isInLockTaskMode();
        }

        return isAppPinned;
    }

    public static void showToast(final Context context, final String msg, final int duration) {
        // The context must be an Activity, since the cast throws otherwise; runOnUiThread lets
        // callers on any thread show the toast.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, msg, duration);
                // Top-centred with a vertical offset of 150 base pixels scaled by screen height
                // over 720: on a 1440-pixel-high screen the factor is 2.0 and the offset 300
                // pixels.
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) getScaledHeight(context, 150));
                // Finds the message view by the platform id to set a 14sp text size, which relies
                // on getView returning the default toast layout.
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextSize(14);
                toast.show();
            }
        });
    }

    /**
     *
     * @param targetValue Base value in px(default resolution 1024x720) to get appropriate value based on screen size
     */
    public static float getScaledWidth(Context context, int targetValue){
        // Multiplies by screen width over 1024: on a 2048-pixel-wide screen, 100 becomes 200.0.
        return targetValue * getScaleFactorForWidth(context, 1024);
    }

    /**
     *
     * @param targetValue Base value in px(default resolution 1024x720) to get appropriate value based on screen size
     */
    public static float getScaledHeight(Context context, int targetValue){
        // Same on height with base 720: 90 on a 1080-pixel-high screen gives 90 * 1.5 = 135.0.
        return targetValue * getScaleFactorForHeight(context, 720);
    }

    public static float getScaleFactorForWidth(Context context, int baseWidth) {
        // Float division keeps the fraction, so 1280 / 1024 gives 1.25; the log text always says
        // 1024 whatever baseWidth is passed, and the screen width is queried a second time for it.
        float temp = (float) getScreenWidth(context) / (float) baseWidth;
        showLog("baseWidth: 1024,ScreenWidth: " + getScreenWidth(context) + ", ScaleFactorWidth: " + temp);
        return temp;

    }

    public static float getScaleFactorForHeight(Context context, int baseHeight) {
        // Like the width factor: 1080 / 720 gives 1.5, and the log names 720 whatever baseHeight
        // is.
        float temp = (float) getScreenHeight(context) / (float) baseHeight;
        showLog("baseHeight: 720,ScreenHeight: " + getScreenHeight(context) + ", ScaleFactorHeight: " + temp);
        return temp;
    }

    /**
     *
     * @param context Context to initialize Dialog, Dialog will anchored in this code.
     * @param userMsg Message which will visible to user in Dialog
     * @param positiveBtn - 'null' if this button us not required to visible in Dialog
     * @param negativeBtn - 'null' if this button us not required to visible in Dialog
     * @param neutralBtn- 'null' if this button us not required to visible in Dialog
     */
    @SuppressLint("NewApi")
    public static void showDialog(Context context,String userMsg,String positiveBtn,String negativeBtn,String neutralBtn){
        // The fragment is built on every call but shown only on Honeycomb and later.
        RGDialog rgDialog = new RGDialog();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The texts reach RGDialog as fragment arguments under these keys; a null button text
            // is stored as null.
            Bundle args = new Bundle();
            args.putString("message", userMsg);
            args.putString("txtPositiveBtn",positiveBtn);
            args.putString("txtNegativeBtn",negativeBtn);
            args.putString("txtNeutralBtn",neutralBtn);
            rgDialog.setArguments(args);
            // Needs an Activity context for its fragment manager; the fragment is shown under the
            // tag RGUtilsDialog.
            rgDialog.show(((Activity)context).getFragmentManager(), "RGUtilsDialog");
        }else{
            // Before Honeycomb a plain Dialog is built from the same texts and shown at once.
            Dialog dialog = RGDialog.getDialog(context,userMsg,positiveBtn,negativeBtn,neutralBtn);
            dialog.show();
        }
    }

    /**
     *
     * @param permissionToBeAcquired - Permission which is required
     * @param msg - Message to be shown to user
     * @param positiveBtn - 'null' if this button us not required to visible in dialog
     * @param negativeBtn - 'null' if this button us not required to visible in dialog
     * @param neutralBtn - 'null' if this button us not required to visible in dialog
     */
    public static void requestForPermission(Context context, String permissionToBeAcquired, String msg, String positiveBtn,String negativeBtn,String neutralBtn){
        PermissionDialog.requestForPermission(context,permissionToBeAcquired,msg,positiveBtn,negativeBtn,neutralBtn);
    }

    public static void setInfoForPermissionCallback(String objectName, String callbackFunctionName){
        // Both names go into static fields of PermissionUtil, so each call replaces the values set
        // by the previous one.
        PermissionUtil.gameObjectName = objectName;
        PermissionUtil.functionName = callbackFunctionName;
    }

    public static boolean isPermissionGranted(Context context, String requriedPermission) {
        Log.d("RG_Utils: ", "API Level is " + DeviceUtility.getDeviceAPILevel());
        // Starts as true, so devices below Marshmallow, where permissions are granted at install
        // time, always report granted.
        boolean permissionGreanted = true;
        try {
            if (DeviceUtility.getDeviceAPILevel() >= Build.VERSION_CODES.M) {
                Log.d("RGPlugins", "Permission: " + requriedPermission);
                // This broader check is only logged; the returned answer comes from the Activity
                // check below.
                int permissionCheck = context.checkCallingOrSelfPermission(requriedPermission);
                Log.d("RGPlugins", "PermissionGreanted: " + permissionCheck);
                // The cast throws for any context that isn't an Activity, and the catch turns that
                // into false.
                permissionGreanted = ((Activity) context).checkSelfPermission(requriedPermission) == PackageManager.PERMISSION_GRANTED;
            }
        }catch (Exception e){
            e.printStackTrace();
            permissionGreanted = false;
        }
        return permissionGreanted;

    }

    public static void cancelPermissionDialog(){
        PermissionDialog.cancelDialog();
    }

    public static void openAppSettings(Context context) {
        // Opens the system details screen for this package; FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the app's private data directory path, or null when the context has no
     * ApplicationInfo.
     */
    public static String getAppDataDir(Context context) {
        if(context.getApplicationInfo() != null){
            return context.getApplicationInfo().dataDir;
        }
        return null;
    }

    /**
     * Reads the shared context, so it throws a NullPointerException if setContext has not been
     * called yet.
     */
    public static String getAppDataDir() {
        if(context.getApplicationInfo() != null){
            return context.getApplicationInfo().dataDir;
        }
        return null;
    }

    /**
     * Any exception from Log.d is caught and its message printed to standard error instead of
     * propagating.
     */
    public static void printLog(String tag, String msg){
        try {
            Log.d(tag, msg);
        }catch (Exception e){
            System.err.println(e.getMessage());
        }
    }

    /**
     * Writes data to storage root/folder/filePath and returns the storage root path, not the file
     * path; an empty string marks a failed write.
     */
    public static String writeFileInExternalStorage(String folder,String filePath, String data){

        File mediaStorage = null;
        String dest = Environment.getExternalStorageDirectory().toString();
        mediaStorage = new File(dest + File.separator + folder + File.separator + filePath);
        // mkdirs on the full path creates all parent folders and also the target itself as an
        // empty directory, which the delete below removes; if a file already sat there, mkdirs
        // fails and the delete removes the old file, so the stream creates a fresh file.
        mediaStorage.mkdirs();
        if (mediaStorage.exists()) {
            mediaStorage.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mediaStorage);
            // getBytes encodes with the platform default charset.
            out.write(data.getBytes());
            Log.d("VeldaTro","File Write to: "+mediaStorage.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            Util.closeStream(out);
        }
        return dest;
    }

    /**
     * Joins filePath straight onto the storage root with no separator, so filePath must start with
     * one, as in /dir/a.txt; otherwise it matches the three-argument overload, returning the root
     * path or an empty string.
     */
    public static String writeFileInExternalStorage(String filePath, String data){

        File mediaStorage = null;
        String dest = Environment.getExternalStorageDirectory().toString();
        mediaStorage = new File(dest + filePath);
        mediaStorage.mkdirs();
        if (mediaStorage.exists()) {
            mediaStorage.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mediaStorage);
            out.write(data.getBytes());
            Log.d("VeldaTro","File Write to: "+mediaStorage.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            Util.closeStream(out);
        }
        return dest;
    }

    /**
     * Reads from the app-specific external files folder for directoryName and returns the text,
     * null when that folder can't be created, or an empty string when storage isn't readable, the
     * file is missing or anything throws.
     */
    public static String readFileFromExternalStorage(Context context,String directoryName,String fileName){
        try {
            if (isExternalStorageReadable(context)) {
                File file = new File(context.getExternalFilesDir(directoryName), fileName);
                // Creates the folder when absent; null comes back only if it neither exists nor
                // can be made.
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    Log.e("RGAndroidUtils", "Directory Not Created for :" + fileName);
                    return null;
                }
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    // readDataFromInputStream drops the line breaks and closes the stream.
                    return Util.readDataFromInputStream(inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Normalizes a language code through Locale, so "EN" gives "en"; a full name passes through
     * lowercased, so "English" gives "english", and a null argument makes the constructor throw,
     * which falls back to "en".
     */
    public static String getLanguageCode(String langName){
        String langCode = "en";
        try {
            Locale loc = new Locale(langName);
            langCode = loc.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            langCode = "en";
        }
        return langCode;
    }

    /**
     * Decodes a drawable resource by id; ids of 0 or below, such as the 0 that getResIDFromName
     * returns for an unknown name, give null without decoding.
     */
    public static Bitmap getBitmapFromImageId(Context context, int imageId){

        Bitmap bitmap = null;
        if (imageId > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the stored pixel size instead of rescaling to the screen
            // density.
            options.inScaled = false;
            options.inDither = true;
            bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), imageId,options);
        }

        return bitmap;
    }

    /**
     * Returns null when the asset can't be opened or decoded; the asset stream is closed either
     * way.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetPath){
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {
            inputStream = assets.open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            closeStream(inputStream);
        }

        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output bytes.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }

    /**
     * Closes the caller's stream even on success, so it can't be read again afterwards; decoding
     * failures give null.
     */
    public static Bitmap getBitmapFromInputStream(InputStream inputStream){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     *
     * @param baseBitmapWidthOrHeight - Based on screen width or height
     * @param scaleFactor - based on width or height of screen respectively
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int baseBitmapWidthOrHeight, float scaleFactor) {
        // Makes a square bitmap: both sides are baseBitmapWidthOrHeight times scaleFactor,
        // truncated to int, so 100 and 1.5 give 150x150 whatever the input's shape.
        int width = (int) (baseBitmapWidthOrHeight * scaleFactor);
        int height = (int) (baseBitmapWidthOrHeight * scaleFactor);
        try {
            // On failure the input bitmap is returned unchanged; this overload never recycles it.
            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputBitmap;
    }

    /**
     * Scales both sides by the factor, truncating: 200x100 at 0.5 gives 100x50.
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, float scaleFactor) {

        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(inputBitmap, (int) (inputBitmap.getWidth() * scaleFactor), (int) (inputBitmap.getHeight() * scaleFactor), true);
            // The input is recycled after a successful scale, so callers must use only the
            // returned bitmap; if scaling throws, null is returned and the input is left alone.
            inputBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newBitmap;
    }

    /**
     * Looks up a drawable id by name in the app's own package; an unknown name gives 0.
     */
    public static int getResIDFromName(Context context,String resName){
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /**
     * Returns false only when a network named WIFI is connected; in every other case, including
     * when nothing is connected at all, it reports true.
     */
    public static boolean isMobileDataConnection(Context context) {
        boolean out = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo lists every network type, and each one's name is logged before the
        // WIFI test.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            RGPluginsLog.importantLog("RG_Utils: ", "Network Type Name: " + ni.getTypeName());
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    return false;
        }
        return out;
    }

    /**
     * Needs storage mounted for writing, since the read-only state is refused here, plus a passing
     * isExternalStorageReadable check; the result is the storage root with a trailing separator,
     * or an empty string otherwise.
     */
    public static String getExternalStoragePath(Context context) {
        String state = Environment.getExternalStorageState();
        String externalStorageDir = "";

        if (Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageReadable(context)) {
            externalStorageDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }

        return externalStorageDir;
    }

    /**
     * Same as the Context overload but on the shared context; before setContext the readability
     * check gives false and the result is empty.
     */
    public static String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        String externalStorageDir = "";

        if (Environment.MEDIA_MOUNTED.equals(state) && isExternalStorageReadable(context)) {
            externalStorageDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }

        return externalStorageDir;
    }

    /**
     * This method checks for RGPluginsLogs.txt in external storage of platform. Logging is always
     * enabled if getProperty("os.name") contains "Windows".
     */
    public static boolean isLoggerEnabled() {
        // A Windows os.name skips the file check and keeps logging on; on a non-Windows os.name,
        // the file decides.
        boolean loggingEnabled = true;
        if (!System.getProperty("os.name").toLowerCase(Locale.getDefault()).contains("windows")) {
            // Uses the shared-context reader, so before setContext the read yields an empty string
            // and logging is off.
            String data = Util.readFileFromExternalStorage("RGPluginsLogs.txt");
            // The marker word is matched case-insensitively anywhere in the file text.
            if (data != null && data.toLowerCase(Locale.getDefault()).contains("rgpluginslogs"))
                loggingEnabled = true;
            else
                loggingEnabled = false;
        }

        return loggingEnabled;
    }

    /**
     * This method checks for RGPluginsLogs.txt in external storage of platform. Logging is always
     * enabled if getProperty("os.name") contains "Windows".
     */
    public static boolean isLoggerEnabled(Context context) {
        // Same rule as the no-argument overload, but it reads through the given context instead of
        // the shared one.
        boolean loggingEnabled = true;
        if (!System.getProperty("os.name").toLowerCase(Locale.getDefault()).contains("windows")) {
            // This reader returns text or an empty string, never null, so toLowerCase needs no
            // null check.
            String data = Util.readFileFromExternalStorage(context, "RGPluginsLogs.txt");
            if (data.toLowerCase(Locale.getDefault()).contains("rgpluginslogs"))
                loggingEnabled = true;
            else
                loggingEnabled = false;
        }

        return loggingEnabled;
    }

    /**
     * A missing key yields null.
     */
    public static String getStringFromJson(JSONObject jsonObject, String key) {
        return getStringFromJson(jsonObject, key,null);
    }

    /**
     * A missing key makes getString throw; the default is then returned and the message logged.
     */
    public static String getStringFromJson(JSONObject jsonObject, String key, String deafultValue) {
        String strValue = null;
        try {
            strValue = jsonObject.getString(key);
        } catch (JSONException e) {
            strValue = deafultValue;
            showErrorLog(e.getMessage());
        }
        return strValue;
    }

    /**
     * A missing key or a value that isn't a boolean returns false, so false and absent look the
     * same.
     */
    public static boolean getBooleanFromJson(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            value = false;
            showErrorLog(e.getMessage());
        }
        return value;
    }

    /**
     * In org.json a null value removes the key rather than storing JSON null.
     */
    public static void putValueInJsonObject(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            showErrorLog(e.getMessage());
        }
    }


    public static void putValueInJsonObject(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            showErrorLog(e.getMessage());
        }
    }

    public static void putValueInJsonObject(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            showErrorLog(e.getMessage());
        }
    }

    /**
     * org.json rejects NaN and infinite doubles; such a value is logged and the key keeps its
     * previous content.
     */
    public static void putValueInJsonObject(JSONObject jsonObject, String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            showErrorLog(e.getMessage());
        }
    }

    /**
     * Null input and malformed text both give null; only the parse error is logged.
     */
    public static JSONObject getJsonObject(String dataStr) {
        JSONObject jsonObject = null;
        try {
            if (dataStr == null)
                return null;
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            showErrorLog(e.getMessage());
        }

        return jsonObject;
    }


    /**
     * Every helper without a file name argument shares this one private preferences file.
     */
    public static SharedPreferences getSharedPref(final Context context) {
        return context.getSharedPreferences("RG_Push_Data", Context.MODE_PRIVATE);
    }

    public static void putStringInSharedPref(final Context context, String key, String value) {
        SharedPreferences sharedPref = getSharedPref(context);
        SharedPreferences.Editor mEditor = sharedPref.edit();
        mEditor.putString(key, value);
        // apply writes asynchronously: later reads see the value at once, while the disk write
        // happens afterwards.
        mEditor.apply();
    }

    public static void putIntInSharedPref(final Context context, String key, int value) {
        SharedPreferences sharedPref = getSharedPref(context);
        SharedPreferences.Editor mEditor = sharedPref.edit();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public static int getIntFromSharedPref(final Context context, String key) {
        // Unset keys read as 0.
        return getSharedPref(context).getInt(key, 0);
    }

    public static String getStringFromPref(final Context context, String key) {
        // Unset keys read as null.
        return getSharedPref(context).getString(key, null);
    }

    /**
     * Overwrites any file at storage root/folderName/fileName; errors are only logged, so callers
     * get no success signal.
     */
    public static void saveFileInExternalStorage(String folderName, String fileName, String fileBytes) {
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), folderName);
            // The mkdirs result is ignored; if the folder can't be made, the failure surfaces as
            // FileNotFoundException below.
            dir.mkdirs();
            file = new File(dir, fileName);

            fos = new FileOutputStream(file);
            fos.write(fileBytes.getBytes());
            RGPluginsLog.d("RG_Utils: ", "File Saved: " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        } catch (IOException e) {
            RGPluginsLog.e(e);
        } finally {
            closeStream(fos);
        }
    }

    /**
     * @param Str         filePath where the file is to be searched
     * @return It returns the file truth value
     */
    public static boolean isFileExists(String Str) {
        boolean fileExistInStorage = false;
        try {
            // new File throws for a null path, which is logged and gives false.
            File file = new File(Str);
            fileExistInStorage = file.exists();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return fileExistInStorage;
    }

    /**
     * @param directoryName Name of the directory to be deleted
     */
    public static void deleteDirectory(String directoryName) {
        deleteDirectory(new File(directoryName));
    }

    /**
     * Deletes depth first, children before their folder, because File.delete removes only empty
     * directories; for a plain file listFiles returns null, so recursion stops and the file itself
     * is deleted.
     */
    public static void deleteDirectory(File dirName) {
        boolean DeletedDirectoryResult = false;
        try {
            File[] allContents = dirName.listFiles();
            if (allContents != null) {
                for (File file : allContents) {
                    deleteDirectory(file);
                }
            }
            // False here means the entry stayed, for example when one of its children could not be
            // removed first.
            DeletedDirectoryResult = dirName.delete();
            Log.d("TAG","RGPlugins, dirname: "+dirName+", Inside: "+ DeletedDirectoryResult);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        Log.d("TAG","RGPlugins, dirname: "+dirName+", DeletedDirectoryResult: "+ DeletedDirectoryResult);
    }

    /**
     * Creates only the parent folder of the given path, and one level only: mkdir does nothing if
     * the level above is missing too.
     */
    public static void createDirectory(File fileName) {
        try {
            String parentFolderPath = fileName.getParent();
            File directoryPath = new File(parentFolderPath);
            directoryPath.mkdir();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    /** @param dirName Full path of directory whose parent directories nee to be created
     */
    public static void createParentDirectories(String dirName) {
        try {
            // A path with no parent, such as a bare name, makes getParent return null, and the
            // exception that follows is logged; otherwise mkdirs builds the whole chain of
            // parents.
            String parentFolderPath = (new File(dirName)).getParent();
            File directoryPath = new File(parentFolderPath);
            directoryPath.mkdirs();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    /**
     * @param filePath File path of file whose name is required.
     * @return It returns the name of file name.
     */
    public static String getFileName(String filePath) {
        // Keeps only the last path element, so a/b/c.txt gives c.txt; a null path is logged and
        // gives an empty string.
        String fileName = "";
        try {
            File file = new File(filePath);
            fileName = file.getName();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }

        return fileName;
    }

    /**
     * Creates the folder if absent even though it only deletes; the log then shows whether the
     * file still exists, so false means the delete took effect.
     */
    public static void deleteFileFromExternalStorage(String folderName, String fileName) {
        File file = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), folderName);
            dir.mkdirs();
            file = new File(dir, fileName);
            file.delete();
            RGPluginsLog.d("RG_Utils: ", "Delete File: " + file.getAbsolutePath() + ": " + file.exists());
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    /**
     * Deletes any old copy first, then writes through openFileOutput into the app's private files
     * folder.
     */
    public static void saveFileInPrivateStorage(Context context, String fileName, String fileBytes) {
        FileOutputStream fos = null;
        try {
            context.deleteFile(fileName);
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(fileBytes.getBytes());
            RGPluginsLog.d("RG_Utils: ", fileName + " Saved");
            // Returning here skips the "Not Saved" log, which is reached only after a caught
            // exception; the finally block still closes the stream.
            return;
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        } catch (IOException e) {
            RGPluginsLog.e(e);
        } finally {
            closeStream(fos);
        }
        RGPluginsLog.d("RG_Utils: ", fileName + " Not Saved");
    }

    /**
     * Reads fileName relative to the external storage root, unlike the three-argument overload,
     * which uses the app-specific folder; any failure gives an empty string.
     */
    public static String readFileFromExternalStorage(Context context, String fileName) {
        try {
            if (isExternalStorageReadable(context)) {
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    return Util.readDataFromInputStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared-context version: before setContext the readability check fails and an empty string
     * comes back, and a missing file is logged with its path.
     */
    public static String readFileFromExternalStorage(String fileName) {
        try {
            if (isExternalStorageReadable(context)) {
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    return Util.readDataFromInputStream(inputStream);
                } catch (FileNotFoundException e) {
                    RGPluginsLog.d("Cannot find file at " + file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isExternalStorageReadable(Context context) {
        try {
            if(context != null) {
                // Even a read requires WRITE_EXTERNAL_STORAGE here, and a null context always
                // gives false, as the no-Context overloads get before setContext is called.
                if (!isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
                String state = Environment.getExternalStorageState();
                return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the file doesn't exist in private storage; otherwise its lines joined without
     * breaks.
     */
    public static String readFileFromPrivateStorage(Context context, String fileName) {
        String fileBytes = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            fileBytes = readDataFromInputStream(fis);
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        }
        return fileBytes;
    }

    /**
     * The stream is closed inside getBitmapFromInputStream and again in finally; if the asset
     * can't be opened, the result is null.
     */
    public static Bitmap readBitmapFromAssets(Context context, String path) {
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = context.getAssets().open(path);
            bitmap = Util.getBitmapFromInputStream(istr);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        } finally {
            Util.closeStream(istr);
        }
        return bitmap;
    }

    /**
     * Relies on the shared context: before setContext the getAssets call throws a
     * NullPointerException that isn't caught.
     */
    public static String readFileFromAsset(String fileName){
        return readFileFromAsset(context,fileName);
    }

    /**
     * Null when the asset can't be opened; otherwise the content with its line breaks removed.
     */
    public static String readFileFromAsset(Context context, String fileName) {
        String fileBytes = null;
        try {
            fileBytes = readDataFromInputStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            RGPluginsLog.e(e);
        }
        return fileBytes;
    }

    /**
     * @param filePath FilePath
     * @return It returns file length in bytes.
     */
    public static long getFileLength(String filePath) {
        long fileLength = 0;
        try {
            File file = new File(filePath);
            // File.length gives 0 for a missing file, so empty and absent files look alike.
            fileLength = file.length();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return fileLength;
    }


    /**
     * @param filePath FilePath
     * @return It returns the last modified time of the file.
     */
    public static long getLastModifiedDate(String filePath) {
        long lastModifiedDate = 0;
        try {
            File file = new File(filePath);
            // lastModified gives 0 when the file doesn't exist.
            lastModifiedDate = file.lastModified();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return lastModifiedDate;
    }


    /**
     * @param context Context
     * @param key     Key to be read
     * @return It returns the key value.
     */
    public static String readValueFromMetaData(Context context, String key) {
        // Reads a manifest meta-data value as text; values of any type go through toString, so an
        // integer entry gives its decimal digits.
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key absent from the meta-data, or an app with no meta-data at all, leads to a
            // NullPointerException that isn't caught here; only a missing package becomes null.
            value = ai.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            RGPluginsLog.e(e);
        }
        return value;
    }

    /**
     * path names the preferences file, so these helpers can reach files other than RG_Push_Data.
     */
    public static String getStringFromPrefrences(Context context, String path, String key, String defValue){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static void putStringInPrefrences(Context context, String path, String key, String value){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putIntInPrefrences(Context context, String path, String key, int value){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntFromPrefrences(Context context, String path, String key, int defValue){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    /**
     * Removing a key that isn't there leaves the file as it was.
     */
    public static void deleteKeyFromPrefrences(Context context,String path,String key){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * @return current time formatted as yyyyMMddHHmmss.
     */
    public static String getTimestamp() {

        // Gives 14 digits: a four-digit year, then two digits each for month, day, 24-hour hour,
        // minute and second, in the default time zone; Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    /**
     * This method check that network is available or not.
     *
     * @param context Context object
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetwork = null;
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting already counts as connected.
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }

        return isConnected;
    }


    /**
     * This method check that network is available or not.
     */
    public static boolean isNetworkConnected() {
        // Uses the shared context; before setContext the getSystemService call throws a
        // NullPointerException.
        return Util.isNetworkConnected(context);
    }

    public static boolean isStringValid(String stringToTest) {
        // Null and empty strings are invalid; whitespace-only strings pass.
        return stringToTest != null && !stringToTest.isEmpty();
    }

    /**
     * Writes objectToSave with Java serialization into a private directory from getDir with an
     * empty name; deserializeObject and deleteSerializedObject build the same path, so all three
     * need the same file name. Non-serializable objects fail, and the failure is only logged.
     */
    public static void serializeObject(Context context, Object objectToSave, String fileName) {
        ObjectOutputStream objectOut = null;
        context = context.getApplicationContext();
        try {
            File dir = context.getDir("", Context.MODE_PRIVATE);
            File file = new File(dir.getAbsolutePath() + File.separator + fileName);
            // FileOutputStream would create the file anyway; an existing file is truncated and
            // fully rewritten.
            file.createNewFile();
            showLog("Serialize: " + file.getAbsolutePath());
            objectOut = new ObjectOutputStream(new FileOutputStream(file));
            objectOut.writeObject(objectToSave);
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            closeStream(objectOut);
        }
    }

    /**
     * Returns null when the file is missing, unreadable or holds a class that can't be loaded;
     * errors are logged.
     */
    public static Object deserializeObject(Context context, String fileName) {
        Object savedObject = null;
        ObjectInputStream objectIn = null;
        context = context.getApplicationContext();
        try {
            File dir = context.getDir("", Context.MODE_PRIVATE);
            File file = new File(dir.getAbsolutePath() + File.separator + fileName);
            showLog("Deserialize: " + file.getAbsolutePath());
            objectIn = new ObjectInputStream(new FileInputStream(file));
            savedObject = objectIn.readObject();
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            closeStream(objectIn);
        }
        return savedObject;
    }

    public static byte[] serializeObject(Object object) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = null;
        try {
            objectOut = new ObjectOutputStream(byteOutputStream);
            objectOut.writeObject(object);
            // flush pushes ObjectOutputStream's buffered block data into the byte stream, so
            // toByteArray holds the full object; null is returned only after a failure.
            objectOut.flush();
            return byteOutputStream.toByteArray();
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            closeStream(objectOut);
            closeStream(byteOutputStream);
        }
        return null;

    }

    /**
     * Null on any decoding failure, which is logged.
     */
    public static Object deserializeObject(byte[] bytes) {
        Object savedObject = null;
        ObjectInputStream objectIn = null;
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        try {
            objectIn = new ObjectInputStream(byteInputStream);
            savedObject = objectIn.readObject();
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            closeStream(byteInputStream);
        }
        return savedObject;
    }

    /**
     * Copies all bytes through a 2 KB buffer and closes both streams at the end, on success or
     * failure.
     */
    public static void copyInputStreamToOutputStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[2 * 1024];
            // available is only an estimate, printed for information; the loop doesn't depend on
            // it.
            System.out.println("in.available() ==> " + in.available());
            int len = 0;
            StringBuffer sb = new StringBuffer();
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // Also decodes each chunk as UTF-8 for the debug log, keeping the whole content in
                // memory; the bytes written to out pass through unchanged.
                sb.append(new String(buffer, 0, len, "utf-8"));
            }
            showLog("copyInputStreamToOutputStream()->>Data: " + sb.toString());
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Does nothing when the file isn't there.
     */
    public static void deleteSerializedObject(Context context, String fileName) {
        context = context.getApplicationContext();
        try {
            File dir = context.getDir("", Context.MODE_PRIVATE);
            File file = new File(dir.getAbsolutePath() + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        }
    }

    /**
     * Lines are appended with no separator, so "a\nb" comes back as "ab", and the reader uses the
     * platform default charset. Both the reader and the stream are closed here, and an IOException
     * mid-read returns what was read so far.
     */
    public static String readDataFromInputStream(InputStream stream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder str = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null)
                str.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(stream);
            closeStream(bufferedReader);
        }
        return str.toString();
    }

    /**
     * Accepts any object: null and non-closeable objects are ignored, and IOExceptions are
     * printed, never thrown.
     */
    public static void closeStream(Object stream) {
        if (stream == null) {
            return;
        }

        if (stream instanceof InputStream) {
            InputStream inputStream = (InputStream) stream;
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (stream instanceof OutputStream) {
            OutputStream ouputStream = (OutputStream) stream;
            try {
                // Output streams are flushed first, so buffered bytes reach their target before
                // close.
                ouputStream.flush();
                ouputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (stream instanceof ZipInputStream) {
            ZipInputStream zipInputStream = (ZipInputStream) stream;
            try {
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (stream instanceof Closeable) {
            try {
                ((Closeable) stream).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like getStringFromJson without a default: a missing key yields null, logged through
     * RGPluginsLog.
     */
    public final static String getStringValueFromJson(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            RGPluginsLog.e(e);
        }
        return value;
    }

    /**
     * Reads a whole file as text without line breaks; null if the path doesn't exist.
     */
    public static String readFile(String path) {
        String fileData = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            fileData = readDataFromInputStream(fis);
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        }
        return fileData;
    }

    /**
     * Creates missing parent folders, then replaces the file's content, since append is false;
     * returns true only when the write finished without an exception.
     */
    public static boolean writeFile(String path, String str) {
        boolean success;
        FileOutputStream out = null;
        try {
            File f = new File(path);
            createFile(f);
            out = new FileOutputStream(path, false);
            out.write(str.getBytes());
            success = true;
        } catch (Exception e) {
            RGPluginsLog.d("Error in Writing File at " + path);
            RGPluginsLog.e(e);
            success = false;
        } finally {
            closeStream(out);
        }
        return success;
    }

    /**
     * Copy file from source to destination path.
     * @param fromFile - Path of source file
     * @param toFile - Path of destination file at which we want to copy
     */
    public static boolean copyFile(String fromFile, String toFile) {
        // Copies through file channels, where Long.MAX_VALUE as the count means everything up to
        // the end of the source; a missing source or any I/O error is logged and returns false.
        FileChannel src = null;
        FileChannel dest = null;
        try {
            src = new RandomAccessFile(fromFile, "r").getChannel();
            dest = new RandomAccessFile(toFile, "rw").getChannel();
            dest.transferFrom(src, 0, Long.MAX_VALUE);
        } catch (Exception e) {
            RGPluginsLog.d("Error in Writing File at " + toFile);
            RGPluginsLog.e(e);
            return false;
        } finally {
            closeStream(src);
            closeStream(dest);
        }
        return true;
    }

    public static void createFile(String path) {
        File f = new File(path);
        createFile(f);
    }

    /**
     * Does nothing for an existing path; for a bare name with no parent, getParentFile is null and
     * the resulting exception is logged.
     */
    public static void createFile(File f) {
        if (!f.exists()) {
            try {
                File parentDir = f.getParentFile();
                if (!parentDir.exists())
                    parentDir.mkdirs();
                f.createNewFile();
            } catch (Exception e) {
                RGPluginsLog.e(e);
            }
        }
    }

    /**
     * True only when the file existed and delete succeeded; null, empty and missing paths give
     * false.
     */
    public static boolean deleteFile(String filePath) {
        try {
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    RGPluginsLog.d("File Exist true, Now deleting file: " + filePath);
                    return file.delete();
                } else {
                    RGPluginsLog.d("RG_Utils: ", "File " + filePath + "Does Not Exists");
                }
            }
        } catch (Exception ex) {
            RGPluginsLog.d("Error in deleting file: " + filePath);
            RGPluginsLog.e(ex);
        }
        return false;
    }

    /**
     *
     * @param jsonObject JsonObject From which value need to be readed
     * @param key Name of key
     * @return double value from jsonObject. -1 in case error
     */
    public static final double getDoubleValueFromJson(JSONObject jsonObject, String key) {
        // -1 doubles as the error marker, so a stored -1 can't be told apart from a missing key.
        double value = -1;
        try {
            value = jsonObject.getDouble(key);
        } catch (JSONException e) {
            RGPluginsLog.e(e);
        }
        return value;
    }

    /**
     *
     * @param jsonObject JsonObject From which value need to be readed
     * @param key Name of key
     * @return float value from jsonObject. -1 in case error
     */
    public static final float getFloatValueFromJson(JSONObject jsonObject, String key) {
        // Read as a double and narrowed to float, so very large or very precise values lose
        // precision; -1 on error.
        double value = -1;
        try {
            value = jsonObject.getDouble(key);
        } catch (JSONException e) {
            RGPluginsLog.e(e);
        }
        return (float) value;
    }

    /**
     *
     * @param jsonObject JsonObject From which value need to be readed
     * @param key Name of key
     * @return Int value from jsonObject. -1 in case error
     */
    public static final int getIntValueFromJson(JSONObject jsonObject, String key) {
        int value = -1;
        try {
            // getInt also accepts non-integer numbers and truncates them toward zero, so 3.9 gives
            // 3; a missing key leaves -1.
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            RGPluginsLog.d("RG_Utils: ", "Error In Reading String value from Key: " + key);
            RGPluginsLog.e(e);
        }
        return value;
    }

    /**
     * getFloat throws ClassCastException when the key holds another type, and the catch then
     * returns defValue.
     */
    public static float getFloatFromPrefrences(Context context, String path, String key, float defValue){
        try{
            SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
            return settings.getFloat(key, defValue);
        }catch (Exception e){
            RGPluginsLog.e(e);
        }
        return defValue;
    }

    public static void putFloatInPrefrences(Context context, String path, String key, float value){
        SharedPreferences settings = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Extracts every entry of inputFile under destPath and returns false only when opening or
     * reading the archive fails; write errors for single files are logged in
     * extractFileFromZipFile and don't change the result.
     */
    public static boolean extractZipFile(String inputFile, String destPath, int bufferSize) {
        ZipInputStream inputStream = null;

        try {
            File unzipDirectory = new File(destPath);
            if(!unzipDirectory.exists()){
                // createDirectory makes only the parent of destPath; the folders for each file are
                // created later by extractFileFromZipFile.
                createDirectory(unzipDirectory);
            }
            inputStream = new ZipInputStream(new FileInputStream(inputFile));
            // The trailing separator stops a sibling folder such as out2 from matching the prefix
            // of a destination named out.
            String destCanonicalPath = unzipDirectory.getCanonicalPath() + File.separator;
            ZipEntry zipEntry = inputStream.getNextEntry();

            while (zipEntry != null) {
                String fileName = zipEntry.getName();
                // Entry names may include folders, so img/a.png becomes destPath/img/a.png.
                String filePath = destPath + File.separator + fileName;
                // Skip entries whose path would resolve outside the destination directory
                if (!new File(filePath).getCanonicalPath().startsWith(destCanonicalPath)) {
                    inputStream.closeEntry();
                    zipEntry = inputStream.getNextEntry();
                    continue;
                }
                if (!zipEntry.isDirectory()) {
                    extractFileFromZipFile(inputStream, filePath, bufferSize);
                } else {
                    File dir = new File(filePath);
                    // Directory entries get a single mkdir; deeper missing levels are created when
                    // files inside them are written.
                    dir.mkdir();
                }
                // closeEntry skips any unread bytes, so getNextEntry starts at the following
                // entry.
                inputStream.closeEntry();

                zipEntry = inputStream.getNextEntry();
            }

        } catch (IOException e) {
            RGPluginsLog.d("Error in Zip File Extraction");
            RGPluginsLog.e(e);
            return false;
        } finally {
            closeStream(inputStream);
        }
        RGPluginsLog.d("RG_AssetBundle: ", "Zip File Extracted");
        return true;
    }

    /**
     * Reads the current zip entry until read returns -1 at that entry's end and overwrites the
     * target file; the zip stream stays open for the next entry, and only the file stream is
     * closed. BUFFER_SIZE sets the chunk size and must be positive.
     */
    private static void extractFileFromZipFile(ZipInputStream inputStream, String filePath,int BUFFER_SIZE) {
        BufferedOutputStream bos = null;
        try {
            File fileToBeCreated = new File(filePath);
            if (!fileToBeCreated.exists()) {
                File parentFile = fileToBeCreated.getParentFile();
                if (!parentFile.exists())
                    parentFile.mkdirs();
                fileToBeCreated.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(filePath, false));
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = inputStream.read(bytesIn, 0, bytesIn.length)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } catch (Exception e) {
            RGPluginsLog.e(e);
        } finally {
            closeStream(bos);
        }
    }



    /**
     * Matches by fully qualified class name; on newer Android releases getRunningServices reports
     * only the caller's own services.
     */
    public static boolean isMyServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = 0;
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // can use getRealSize()
            display.getRealSize(outPoint);
            width = outPoint.x;
        } else {
            width = display.getWidth();
        }

        return width;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = 0;
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // can use getRealSize()
            display.getRealSize(outPoint);
            height = outPoint.y;
        } else {
            height = display.getHeight();
        }

        return height;
    }

    /**
     * Only direct children are checked, so Buttons inside nested groups are not reached;
     * subclasses of Button, such as check boxes, also get the listener.
     */
    public static void setClickListener(View.OnClickListener onClickListener, ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof Button) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Returns 32 lowercase hex characters, or null if the MD5 digest can't be obtained.
     */
    public static String getMD5(byte[] data) {
        String hashtext = null;
        try {

            MessageDigest m = MessageDigest.getInstance("MD5");

            byte[] messageDigest = m.digest(data);

            StringBuilder hash = new StringBuilder();
            for (byte b : messageDigest) {
                // OR-ing in 0x100 forces three hex digits, so the substring keeps two including
                // any leading zero: byte 0x0A becomes 10a, giving 0a.
                hash.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            hashtext = hash.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashtext;
    }

    /**
     * Null when the package has no launcher activity.
     */
    public static Intent getLaunchIntentOfGame(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent;
    }

    /**
     * Any int, negative values included.
     */
    public static int getRandomInt(){
        return random.nextInt();
    }

    public static void showLog(String message){
        Log.d("RG_Utils: ","RG_Utils: "+message);
    }

    public static void showErrorLog(String message){
        Log.e("RG_Utils: ","RG_Utils: "+message);
    }

    /**
     * The tag is prepended to the message with no space: tag "A: " and message "x" log "A: x".
     */
    public static void showLog(String tag,String message){
        Log.d(tag,tag+message);
    }

    public static void showErrorLog(String tag,String message){
        Log.e(tag,tag+ message);
    }

    /**
     * Class.forName also initializes the class, so linkage errors and failing static initializers
     * are caught as Error and reported as false, just like a missing class.
     */
    public static boolean isClassExist(String classPath){
        try {
           Class.forName(classPath);
           return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }
}

package com.veldatro.plugins.internetcheck;

import android.content.Context;

import com.google.gson.Gson;
import com.veldatro.plugins.utilities.Util;

import java.util.List;

/**
 * The monitoring settings that Unity sends as JSON; the field names are its keys. They are kept in
 * the app's preferences; RGInternetConnectionUtil keeps the Unity object that it answers.
 */
public class RGInternetCheckConfig {
    private static final String PREFS = "rg_internet_check", KEY_CONFIG = "config_data";

    private String[] urlArray;
    private int updateIntervalInSec;
    private int updateIntervalInSecIfNotReachable;
    private int timeOutInSec;
    List<Integer> invalidStatusCodeList;

    public static void setConfigData(Context context, String configDataJson, String gameObjectName, String functionName) {
        Util.putStringInPrefrences(context, PREFS, KEY_CONFIG, configDataJson);
    }

    public static RGInternetCheckConfig getLastSavedConfigData(Context context) {
        String json = Util.getStringFromPrefrences(context, PREFS, KEY_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, RGInternetCheckConfig.class);
    }

    public String[] getUrlArray() {
        return urlArray;
    }

    public int getUpdateIntervalInSec() {
        return updateIntervalInSec;
    }

    public int getUpdateIntervalInSecIfNotReachable() {
        return updateIntervalInSecIfNotReachable;
    }

    public int getTimeOutInSec() {
        return timeOutInSec;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

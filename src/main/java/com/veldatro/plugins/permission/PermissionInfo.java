/*
 * Carries one permission's display text and flags through the permission flow. The asked-already
 * state has two layers: a field on this object, and a per-name preference value of 1. A query is
 * true if either layer is set.
 */
package com.veldatro.plugins.permission;

import android.content.Context;

import com.veldatro.plugins.utilities.Util;

/**
 * One permission the plugin asks for. Whether it was asked already is kept per permission name in
 * the app's preferences, so every PermissionInfo of that name sees it.
 */
public class PermissionInfo {
    private static final String PREFS = "rg_permission_asked";

    private final String name;
    private String displayableName;
    private String educationMessage;
    private boolean isRequired;
    private boolean hasAskedAlready;
    private boolean canShowRationalDialog;

    /**
     * Name only: the labels stay null and isRequired stays false.
     */
    public PermissionInfo(String name) {
        this.name = name;
    }

    public PermissionInfo(String name, String displayableName, String educationMessage, boolean isRequired) {
        this.name = name;
        this.displayableName = displayableName;
        this.educationMessage = educationMessage;
        this.isRequired = isRequired;
    }

    public String getName() {
        return name;
    }

    public String getDisplayableName() {
        return displayableName;
    }

    public String getEducationMessage() {
        return educationMessage;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isHasAskedAlready(Context context) {
        // A name never stored reads the default 0, so for that name only the field can make this
        // true.
        return hasAskedAlready || Util.getIntFromPrefrences(context, PREFS, name, 0) == 1;
    }

    /**
     * Sets both layers, so a new PermissionInfo of the same name also reads true.
     */
    public void setHasAskedAlready(Context context) {
        hasAskedAlready = true;
        Util.putIntInPrefrences(context, PREFS, name, 1);
    }

    /**
     * Touches only the field. Passing false does not clear a stored 1, so
     * isHasAskedAlready(context) can still return true.
     */
    public void setHasAskedAlready(boolean hasAskedAlready) {
        this.hasAskedAlready = hasAskedAlready;
    }

    public boolean isCanShowRationalDialog() {
        return canShowRationalDialog;
    }

    public void setCanShowRationalDialog(boolean canShowRationalDialog) {
        this.canShowRationalDialog = canShowRationalDialog;
    }

    @Override
    public String toString() {
        // Shows the field alone, not the stored preference.
        return name + " {required: " + isRequired + ", asked: " + hasAskedAlready + ", rationale: " + canShowRationalDialog + "}";
    }
}

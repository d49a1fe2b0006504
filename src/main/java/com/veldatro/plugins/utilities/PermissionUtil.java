package com.veldatro.plugins.utilities;

/**
 * Where Util.requestForPermission answers Unity: set by Util.setInfoForPermissionCallback.
 */
public final class PermissionUtil {
    public static String gameObjectName;
    public static String functionName;
}

/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.brirorio.ben10alienrace;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.brirorio.ben10alienrace.permission.C2D_MESSAGE";
  }
}

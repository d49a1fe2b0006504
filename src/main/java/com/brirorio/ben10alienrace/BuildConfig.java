package com.brirorio.ben10alienrace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirorio.ben10alienrace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armProd";
  public static final int VERSION_CODE = 32003;
  public static final String VERSION_NAME = "1.11.113";
  // Fields from product flavor: arm
  public static final String FLAVOR_abi = "arm";
  // Fields from product flavor: prod
  public static final String FLAVOR_ver = "prod";
}

package com.calbezo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kiloo.teslatubes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armEtc";
  public static final int VERSION_CODE = 2020110;
  public static final String VERSION_NAME = "1.3.0";
  // Fields from product flavor: armEtc
  public static final String FLAVOR_abi = "arm";
  public static final String FLAVOR_tex = "etc";
}

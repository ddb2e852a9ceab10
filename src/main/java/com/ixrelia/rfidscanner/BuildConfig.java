package com.ixrelia.rfidscanner;

public final class BuildConfig {
  // Compile-time build identity.
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixrelia.rfidscanner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zebra";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.1.1-zebra";
  public static final String UPDATE_PLATFORM = "android_zebra";
}

package com.dalritor.voice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xsky.voice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppoCalroren_com";
  public static final String FLAVOR_channels = "oppo";
  public static final String FLAVOR_company = "calroren_com";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}

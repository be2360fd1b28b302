package com.evsafen.twotaipeibus;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evsafen.twotaipeibus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "24.0";
}

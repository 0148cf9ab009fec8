package com.calravel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.folkalley.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "folkAlley";
  public static final int VERSION_CODE = 503;
  public static final String VERSION_NAME = "6.2.31";
}

package com.galmetor.sportsdaytalk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galmetor.sportsdaytalk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 180;
  public static final String VERSION_NAME = "4.2.23";
  public static final Boolean isDevelopment = false;
  public static final Boolean isProduction = true;
}

package com.syrodex.www;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.syrodex.www";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 18;
  public final static String VERSION_NAME = "5.0.2";
}

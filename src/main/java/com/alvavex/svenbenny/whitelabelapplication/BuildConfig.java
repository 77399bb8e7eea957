package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.summit2019";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.2";
  public static final String MANIFEST_GIT_SHA = "37337c1";
  public static final String SVENBENNY_VERSION = "9.0.0";
  public static final boolean PLOT_PROJECTS_ENABLED = false;
}

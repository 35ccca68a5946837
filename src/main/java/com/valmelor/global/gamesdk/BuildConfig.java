package com.valmelor.global.gamesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.valmelor.global.gamesdk";
  public static final String BUILD_TYPE = "release";
}

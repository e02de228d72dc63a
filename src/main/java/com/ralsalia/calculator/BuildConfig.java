package com.ralsalia.calculator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean CALCULATOR_DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsalia.calculator2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "calculator2";
  public static final int VERSION_CODE = 800000017;
  public static final String VERSION_NAME = "8.1.7";
}

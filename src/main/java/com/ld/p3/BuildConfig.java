package com.ld.p3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kingtheone.againone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shiheyi_tiny";
  public static final int VERSION_CODE = 113190411;
  public static final String VERSION_NAME = "1.13.190411";
}

package com.sylarex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "eng.prayer.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eng";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = "http://quotes-server.example/";
  public static final boolean isHebrewVersion = false;
}

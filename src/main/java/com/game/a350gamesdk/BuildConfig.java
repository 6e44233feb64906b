package com.game.a350gamesdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.game.a350gamesdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gamesdk";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String MAIN_URL = "https://web-sdk.example/";
  public static final boolean HIDE_PROTOCOL = false;
  public static final boolean HIDE_SERVICE = false;
}

package com.braletor.ads;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.braletor.ads";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "ironsource";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.adservice.example";
}

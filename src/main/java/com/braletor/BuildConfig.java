package com.braletor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean RC = false;
  public static final String FLAVOR_channel = "google";
  public static final String FLAVOR_game = "pengpengmiaoforeign";
  public static final String FLAVOR_gametype = "javanativeforeign";
  public static final String APPLICATION_ID = "com.jk.and.mao";
  public static final String FLAVOR = "googlePengpengmiaoforeignJavanativeforeign";
  public static final String BUILD_TYPE = "release";
  public static final String VENDOR = "google";
  public static final String CLASS_PATH = "com.jk.and.mao.wxapi";
  public static final String CLASS_NAME = "WXEntryActivity";
  public static final String SUPER_CLASS_PATH = "";
  public static final String SUPER_CLASS_NAME = "";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "1.0.7";
}

package com.zomato.chatsdk;

public final class BuildConfig {
  // Fields from build type: external
  public static final String BUILD_TYPE = "external";
  public static final boolean EXTERNAL = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.zomato.chatsdk";
  public static final boolean DEBUG = false;
  public static final String NETWORK_VERSION_NAME = "0.23.0";
  public static final String VERSION_NAME = "0.70.3";
  public static final Integer VERSION_CODE = 1710007030;
}

package com.zomato.chatsdk.chatuikit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zomato.chatsdk.chatuikit";
  public static final String BUILD_TYPE = "external";
  public static final boolean EXTERNAL = true;
  public static final String NETWORK_VERSION_NAME = "0.23.0";
  public static final Integer VERSION_CODE = 1710007030;
  public static final String VERSION_NAME = "0.70.3";
}

package com.oblarel.NewCloudApp.appbywta;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.oblarel.NewCloudApp.jiuwei316326";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yundabao";
  public static final int VERSION_CODE = 3200;
  public static final String VERSION_NAME = "3.2.00";
}

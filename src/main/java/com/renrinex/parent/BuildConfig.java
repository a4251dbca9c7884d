package com.renrinex.parent;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renrinex.parent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ok";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "0.7.13";
  public static final String CORE_URL = "http://api.example/Coreapi/";
  public static final String FILE_UPLOAD_URL = "http://files.example/index.php";
  public static final boolean LOG_ENABLED = false;
}

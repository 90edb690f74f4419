package app.garlano;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.garlano";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2480100;
  public static final String VERSION_NAME = "2.48.1";
}

package dalrovia.singh.livekirtan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dalrovia.singh.livekirtan";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "6.6";
}

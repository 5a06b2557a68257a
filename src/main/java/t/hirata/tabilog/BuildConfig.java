package t.hirata.tabilog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "t.hirata.tabilog";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 55;
    public static final String VERSION_NAME = "3.1.2";
}

package com.zalvovan.sk2gb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvovan.sk2gb";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.49.06";
    public static final int VERSION_CODE = 14906011;
}

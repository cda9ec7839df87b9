/*
 * Fixed build settings: release build type with debug and logging turned off, plus the application
 * id, flavor, version code and version name.
 */
package com.zc.molihealth;

/**
 * <p>Description: APP参数</p>
 */
public final class AppBuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zc.molihealth";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "molihealth";
    public static final int VERSION_CODE = 4354;
    public static final String VERSION_NAME = "2.8.2.0";
    public static final boolean LOG_ENABLED = false;
}

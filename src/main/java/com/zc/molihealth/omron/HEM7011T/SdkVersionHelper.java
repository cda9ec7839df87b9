/*
 * Reads the running device's API level and compares it with a given level.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.os.Build;

public class SdkVersionHelper {

    public boolean isAboveSdk(int sdkInt) {
        // The comparison is strict: on API 23, isAboveSdk(23) is false and isAboveSdk(22) is true.
        return getSdkVersion() > sdkInt;
    }

    /**
     * 获取SDK VERSION SDK_INT
     */
    public  int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException nsnfe) {
        }
        return sdkVersion;
    }
}

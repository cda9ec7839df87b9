/*
 * Global retry count, 9, kept in a public non-final static, so any code can change it for every
 * user.
 */
package com.zc.molihealth.omron.HEM7011T;

public class RetryConfig {
    public static int retryCount = (1 + 8);
}

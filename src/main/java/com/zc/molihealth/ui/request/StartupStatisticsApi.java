/*
 * Declares a single call taking one String argument named source.
 */
package com.zc.molihealth.ui.request;

public interface StartupStatisticsApi {
    public void reportStartup(String source);
}

/*
 * Declares two calls, each with an int source: one takes a BaseUser, the other a DataCalroviaHttp
 * object.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

public interface HealthDataRequester {
    public void fetchData(BaseUser user, int source);
    public void fetchSleepTotal(DataCalroviaHttp http,int source);
}

/*
 * Declares two upload calls with an int type, one taking a DataHttp and one taking a
 * DataCalroviaHttp.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

public interface HealthReportContract {
    public void uploadData(DataHttp obj,int type);
    public void uploadCalroviaData(DataCalroviaHttp obj,int type);
}

package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;

public interface HealthReportContract {
    public void onDataLoaded(DataHttp obj,int type);
    public void onSleepLoaded(DataCalroviaHttp obj,int type);
}

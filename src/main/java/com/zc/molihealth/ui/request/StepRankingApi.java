/*
 * Declares one call taking a DataHttp object and an int type.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.DataHttp;

public interface StepRankingApi {
    public void loadRanking(DataHttp dataHttp,int type);
}

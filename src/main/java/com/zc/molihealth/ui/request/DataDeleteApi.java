/*
 * Declares a single call taking a DataHttp object and an int type.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.DataHttp;

public interface DataDeleteApi {
    public void deleteData(DataHttp db,int type);
}

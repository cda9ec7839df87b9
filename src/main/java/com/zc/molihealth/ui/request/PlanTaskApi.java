/*
 * Declares six calls; three take one argument, either an int or a boolean.
 */
package com.zc.molihealth.ui.request;

public interface PlanTaskApi {

    void loadPlan();

    void clickService(int id);

    void loadHome(boolean isCacheExists);

    void loadDoctorConsult();

    void loadProducts(int type);

    void loadCounselingConsult();
}

package com.zc.molihealth.ui.request;

public interface StepRequestApi {

    public void loadStepData();

    public void saveSteps(int step, String date, int source, String device);
}

/*
 * Declares insurance requests: a shop list by insurance id, the user's insurance, insurance info,
 * and a submission.
 */
package com.zc.molihealth.ui.request;

/**
 * 保险的请求 (InsuranceModel)
 */
public interface InsuranceApi {
	void loadShopList(int insurance_id);
	void loadMyInsurance();
	void loadInsuranceInfo();
	void submitInsurance(String name, String idCard, String mobile1, String mobile2);
}

/*
 * Wraps the map returned by Alipay's payV2, copying its resultStatus, result and memo entries into
 * fields that are read through getters.
 */
package com.zc.molihealth.alipay.sdk.pay;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果：resultStatus 为 "9000" 表示支付成功
 */
public class AlipayPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Puts all three values on one line for logging.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}

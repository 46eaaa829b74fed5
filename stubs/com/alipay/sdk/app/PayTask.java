// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK reaches Alipay's
// gateways (mobilegw.alipay.com, mclient.alipay.com ...) and opens Alipay or its H5 cashier; this one pays nothing:
// payV2 answers as Alipay does when the payment was not completed (resultStatus 6001, "用户取消"). Only a test may
// make the next payV2 answer paid (resultStatus 9000), with answerNextPaid().
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 call answers paid; the calls after it answer unpaid again. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}

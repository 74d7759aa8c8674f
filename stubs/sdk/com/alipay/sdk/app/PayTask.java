/*
 * Stand-in (stubs/): Alipay's PayTask, a billing service. The served SDK
 * (com.alipay.sdk:alipaysdk-android 15.8.40) was tried under Robolectric: its payV2 answers 5000
 * "重复请求" at the emulated clock's start and 4000 "系统繁忙" later, failing on the Apache HTTP
 * classes and on the network it cannot reach; it can't carry out a payment here, and its AuthTask
 * can't issue the auth code CaAuthSdk needs, so the package counts as unserved here. This one answers
 * unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"order\":\"" + orderInfo.hashCode() + "\"}}");
        } else {
            // Alipay's payV2 pays through Alipay and answers 6001 when the user cancels; this stub
            // answers 6001 unless setPaidForTest(true) was last called.
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
            result.put("result", "");
        }
        return result;
    }
}

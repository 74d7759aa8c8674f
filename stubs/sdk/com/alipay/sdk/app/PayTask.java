/*
 * Stand-in (stubs/): Alipay's PayTask, a billing service. The served Alipay SDK hands payV2 to the
 * Alipay app or its own pay screen and waits for it, which never answers under Robolectric, so it
 * counts as unserved here. This one answers unpaid; only a test's own call to setPaidForTest makes
 * it answer paid.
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
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
            result.put("result", "");
        }
        return result;
    }
}

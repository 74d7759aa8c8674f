/*
 * Runs an Alipay SDK payment on a background thread and reports the outcome to a caller's callback
 * on the UI thread. getInstance lazily builds one shared instance. aliPay stores the activity and
 * callback in instance fields, then starts a worker thread that calls PayTask.payV2 and posts the
 * raw result map to mHandler. The handler wraps the map in PayResult, turns it into a CallBackBean
 * with code 0 or -1, and hands it to the stored callback through the stored activity.
 */
package com.alderel.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayUtil {

    /**
     * Message.what tag that ties the worker thread's posted result to the matching case in the
     * handler's switch.
     */
    private static final int SDK_PAY_FLAG = 1;

    private AliPayCallBack mCallBack;

    private static Context mContext;
    private Activity mainActivity = null;

    /**
     * volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile AliPayUtil aliPayUtil;

    public static AliPayUtil getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (aliPayUtil == null) {
            synchronized (AliPayUtil.class) {
                if (aliPayUtil == null) {
                    aliPayUtil = new AliPayUtil();
                }
            }
        }
        return aliPayUtil;
    }

    public void aliPay(final Activity activity, final String orderInfo, AliPayCallBack callBack) {

        // A null or empty order string fails at once: the callback gets code -1 on the caller's
        // thread and no worker thread starts. In this case callBack must be non-null.
        if(TextUtils.isEmpty(orderInfo)) {
            callBack.callBack(new CallBackBean(-1,"订单信息不能为空",""));
            return;
        }
        // Kept in fields because the handler runs later, after aliPay has returned, and needs
        // both.
        mainActivity = activity;
        mCallBack = callBack;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow ends, which is why it runs off the calling
                // thread. The returned map is logged under the tag "msp" before being posted.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that constructs
     * AliPayUtil, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    final CallBackBean callBackBean = new CallBackBean();
                    callBackBean.setData(resultInfo);
                    // Only status "9000" gives code 0 with a fixed success message. Any other
                    // status, including null, gives code -1 with the SDK memo as msg. Either way,
                    // data carries the result string.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callBackBean.setCode(0);
                        callBackBean.setMsg("支付宝支付成功");
                    } else {
                        callBackBean.setCode(-1);
                        callBackBean.setMsg(payResult.getMemo());
                    }

                    if(mCallBack != null) {
                        // runOnUiThread puts the callback on the main thread even when the
                        // handler's looper belongs to another thread.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.callBack(callBackBean);
                            }
                        });
                    }

                    break;
                }

            }
        }
    };
}

/*
 * Starts a WeChat payment and routes its outcome to the caller's WxCallBack. wxPay stores the
 * activity and callback in the shared singleton and reads the app id from manifest meta-data. It
 * then either reports a local failure at once or sends a PayReq. WeChat's later answer arrives in
 * onResp, is mapped to code 0 or -1, and goes through deliver, which posts it to the stored
 * activity's UI thread. Because this state is shared, a second wxPay made before the first answer
 * arrives replaces the callback that will receive that answer.
 */
package com.alderel.wxpay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Singleton holding the activity and callback of the latest wxPay call, like AliPayUtil. WeChat's
 * answer reaches it through onResp, which the host's pay entry activity hands on with
 * IWXAPI.handleIntent(intent, WxPayUtil.getInstance()).
 */
public class WxPayUtil implements IWXAPIEventHandler {
    /** The name of the host app's manifest meta-data that holds its WeChat app id. */
    public static final String APP_ID_META_DATA = "com.alderel.wxpay.APP_ID";

    private WxCallBack mCallBack;
    private Activity mainActivity = null;

    /**
     * volatile, so the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile WxPayUtil wxPayUtil;

    public static WxPayUtil getInstance() {
        if (wxPayUtil == null) {
            synchronized (WxPayUtil.class) {
                if (wxPayUtil == null) {
                    wxPayUtil = new WxPayUtil();
                }
            }
        }
        return wxPayUtil;
    }

    public void wxPay(Activity activity, String partnerId, String prepayId, String nonceStr, String timeStamp,
                      String packageValue, String sign, WxCallBack callBack) {
        // Stored before any check, so even the early failures below reach this callback through
        // deliver.
        mainActivity = activity;
        mCallBack = callBack;
        // May be null when the meta-data entry is missing; it is passed on unchanged.
        String appId = appId(activity);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            deliver(new CallBackBean(-1, "未安装微信", ""));
            return;
        }
        api.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        // A false return from sendReq is reported at once; on true, the result comes only later
        // through onResp.
        if (!api.sendReq(request)) {
            deliver(new CallBackBean(-1, "微信支付请求发送失败", ""));
        }
    }

    /** The host app's WeChat app id, from its manifest's meta-data APP_ID_META_DATA; null without one. */
    private static String appId(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares none, and the lookup then yields null instead
            // of failing.
            return metaData == null ? null : metaData.getString(APP_ID_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK counts as paid; the raw errCode goes into data in both branches, so the
        // caller can still see WeChat's exact code.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            deliver(new CallBackBean(0, "微信支付成功", String.valueOf(baseResp.errCode)));
        } else {
            // Falls back to a fixed failure message when WeChat sends no errStr.
            deliver(new CallBackBean(-1, baseResp.errStr == null ? "微信支付失败" : baseResp.errStr,
                    String.valueOf(baseResp.errCode)));
        }
    }

    private void deliver(final CallBackBean result) {
        // Copied to a local, so the runnable calls the callback that was current when the result
        // was delivered, even if a later wxPay replaces the field.
        final WxCallBack callBack = mCallBack;
        // If wxPay has not run on this instance, both fields are null and the result is dropped
        // without notice.
        if (callBack == null || mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(result);
            }
        });
    }
}

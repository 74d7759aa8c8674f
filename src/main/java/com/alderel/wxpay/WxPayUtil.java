package com.alderel.wxpay;

import android.app.Activity;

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

    private WxCallBack mCallBack;
    private Activity mainActivity = null;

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
        mainActivity = activity;
        mCallBack = callBack;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        if (!api.isWXAppInstalled()) {
            deliver(new CallBackBean(-1, "未安装微信", ""));
            return;
        }
        PayReq request = new PayReq();
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        if (!api.sendReq(request)) {
            deliver(new CallBackBean(-1, "微信支付请求发送失败", ""));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            deliver(new CallBackBean(0, "微信支付成功", String.valueOf(baseResp.errCode)));
        } else {
            deliver(new CallBackBean(-1, baseResp.errStr == null ? "微信支付失败" : baseResp.errStr,
                    String.valueOf(baseResp.errCode)));
        }
    }

    private void deliver(final CallBackBean result) {
        final WxCallBack callBack = mCallBack;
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

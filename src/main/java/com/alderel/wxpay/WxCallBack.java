/*
 * WxPayUtil invokes it on the paying activity's UI thread through runOnUiThread.
 */
package com.alderel.wxpay;

/**
 * Receives the result of a WeChat payment.
 */
public interface WxCallBack {
    void callBack(CallBackBean result);
}

/*
 * Single-method callback through which a CallBackBean payment result is delivered.
 */
package com.alderel.alipay;

/**
 * Receives the result of an Alipay payment.
 */
public interface AliPayCallBack {
    void callBack(CallBackBean result);
}

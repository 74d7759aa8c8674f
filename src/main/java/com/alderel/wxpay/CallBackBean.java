/*
 * Reuses the Alipay result bean unchanged, so both payment paths report in the same code, message
 * and data form.
 */
package com.alderel.wxpay;

/**
 * A WeChat payment result, in the same form as an Alipay one: code 0 is paid, -1 is not.
 */
public class CallBackBean extends com.alderel.alipay.CallBackBean {

    public CallBackBean() {
    }

    public CallBackBean(int code, String msg, String data) {
        super(code, msg, data);
    }
}

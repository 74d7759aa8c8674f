package com.alderel.wxpay;

/**
 * A payment result: code 0 is paid, -1 is not; msg explains it and data holds the raw answer.
 */
public class CallBackBean {
    private int code;
    private String msg;
    private String data;

    public CallBackBean() {
    }

    public CallBackBean(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Immutable result of a CaAuthSdk call, fixed at construction. A failure code is either -1 or
 * whatever code a SignInException reported.
 */
package com.alderel.caauth;

/**
 * A CaAuthSdk result: code 0 carries the face check's transaction id, the Alipay auth code or the mobile token in
 * data; any other code carries the reason in msg.
 */
public class ResultBean {
    private final int code;
    private final String msg;
    private final String data;

    public ResultBean(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}

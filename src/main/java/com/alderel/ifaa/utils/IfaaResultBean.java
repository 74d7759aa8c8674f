/*
 * Immutable triple of code, message and data, set once by the constructor and read through
 * getters, laid out like ResultBean.
 */
package com.alderel.ifaa.utils;

/**
 * An IFAA flow's result: code 0 is success; data holds the token of an authentication.
 */
public class IfaaResultBean {
    private final int code;
    private final String msg;
    private final String data;

    public IfaaResultBean(int code, String msg, String data) {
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

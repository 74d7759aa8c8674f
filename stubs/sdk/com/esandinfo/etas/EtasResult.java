/*
 * Stand-in (stubs/): the IFAA biometric SDK. A step's result: its code and its message (the JSON
 * text for the server on success, the reason otherwise).
 */
package com.esandinfo.etas;

public class EtasResult {
    private final IfaaCommon.IFAAErrorCodeEnum code;
    private final String msg;

    public EtasResult(IfaaCommon.IFAAErrorCodeEnum code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public IfaaCommon.IFAAErrorCodeEnum getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Stand-in (stubs/): the IFAA biometric SDK (com.esandinfo.etas), which is not served by any
 * registry. Result codes and status codes of the SDK.
 */
package com.esandinfo.etas;

public class IfaaCommon {
    public enum IFAAErrorCodeEnum {
        SUCCESS,
        FAILED,
        STATUS_REGISTERED,
        STATUS_NOT_REGISTERED,
        STATUS_NOT_ENROLLED,
        STATUS_DELETED,
        CLIENT_ERROR_MULTI_FP_NOT_SUPPORT
    }

    public enum AuthStatusCode {
        STATUS_WAITING,
        STATUS_SUCCESS,
        STATUS_FAILED,
        STATUS_COMPLETE
    }
}

/*
 * Turns a device status code into a thrown ScskResultException whose message names the failure in
 * Chinese. scskErrorCode never returns normally, so every code ends in that exception, 0 and
 * ERROR_GENERAL included.
 */
package com.alderel.scsk;

/**
 * Turns a nonzero device code into a ScskResultException carrying its message.
 */
public class ScskErrorCase {
    public static final int ERROR_GENERAL = 1;
    public static final int ERROR_PIN = 2;
    public static final int ERROR_INPUT = 3;
    public static final int ERROR_KEY = 4;
    public static final int ERROR_CERT = 5;
    public static final int ERROR_SIGNATURE = 6;
    public static final int ERROR_CERT_CHAIN = 7;
    public static final int ERROR_DECRYPT = 8;
    public static final int ERROR_NOT_FOUND = 9;

    public static void scskErrorCode(int code) throws ScskResultException {
        String message;
        switch (code) {
            case ERROR_PIN:
                message = "PIN码错误";
                break;
            case ERROR_INPUT:
                message = "输入数据格式错误";
                break;
            case ERROR_KEY:
                message = "密钥无效";
                break;
            case ERROR_CERT:
                message = "证书格式错误";
                break;
            case ERROR_SIGNATURE:
                message = "签名验证失败";
                break;
            case ERROR_CERT_CHAIN:
                message = "证书链验证失败";
                break;
            case ERROR_DECRYPT:
                message = "解密失败";
                break;
            case ERROR_NOT_FOUND:
                message = "未找到此项";
                break;
            // ERROR_GENERAL, 0 and any unlisted code share this fallback, which puts the number in
            // the text; for example, code 12 gives a message ending in (12).
            default:
                message = "密码设备错误(" + code + ")";
                break;
        }
        // The thrown exception keeps the code for getErrorCode, so callers can still tell cases
        // apart, such as code 7 for chain failures in CertTest.
        throw new ScskResultException(code, message);
    }
}

/*
 * Stand-in (stubs/): part of the crypto device that replaces the native library scsk_android.
 * A failed request: its nonzero code, as ScskErrorCase numbers them.
 */
package scskdevice;

import com.alderel.scsk.ScskErrorCase;

public class DeviceException extends Exception {
    public static final int GENERAL = ScskErrorCase.ERROR_GENERAL;
    public static final int PIN = ScskErrorCase.ERROR_PIN;
    public static final int INPUT = ScskErrorCase.ERROR_INPUT;
    public static final int KEY = ScskErrorCase.ERROR_KEY;
    public static final int CERT = ScskErrorCase.ERROR_CERT;
    public static final int SIGNATURE = ScskErrorCase.ERROR_SIGNATURE;
    public static final int CERT_CHAIN = ScskErrorCase.ERROR_CERT_CHAIN;
    public static final int DECRYPT = ScskErrorCase.ERROR_DECRYPT;
    public static final int NOT_FOUND = ScskErrorCase.ERROR_NOT_FOUND;

    private final int code;

    public DeviceException(int code) {
        super("device error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * A checked exception that pairs a device status code with its message; getErrorCode returns the
 * code unchanged.
 */
package com.alderel.scsk;

/**
 * A nonzero code of the crypto device, with its message.
 */
public class ScskResultException extends Exception {
    private final int errorCode;

    public ScskResultException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

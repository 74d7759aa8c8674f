/*
 * Public mutable fields default to code 0 and empty data, so an unfilled answer reads as success.
 */
package com.alderel.scsk;

/**
 * One answer of the crypto device: code 0 means success, and data then holds the result.
 */
public class AlderelCryptoDeviceResponse {
    public int code = 0;
    public String data = "";
}

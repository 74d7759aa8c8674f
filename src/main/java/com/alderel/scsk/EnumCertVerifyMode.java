/*
 * Each mode carries 0, 1 or 2 through getValue, equal to its ordinal; for example, WithCrl gives
 * 1.
 */
package com.alderel.scsk;

/**
 * How a certificate chain is checked: the chain alone, or also against a CRL or by OCSP.
 */
public enum EnumCertVerifyMode {
    Normal(0),
    WithCrl(1),
    WithOcsp(2);

    private final int value;

    EnumCertVerifyMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

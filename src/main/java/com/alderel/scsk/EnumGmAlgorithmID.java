/*
 * Maps each digest algorithm to the fixed int id that getValue returns: 1, 2 or 4.
 */
package com.alderel.scsk;

/**
 * Digest algorithms of the crypto device, by the ids that fKeyDoSignature maps.
 */
public enum EnumGmAlgorithmID {
    SM3(1),
    SHA1(2),
    SHA256(4);

    private final int value;

    EnumGmAlgorithmID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Names the nineteen certificate items by the number the page sends. getValue gives that number,
 * and declaration order matches it, so ordinal() + 1 equals getValue() for every constant.
 */
package com.alderel.scsk;

/**
 * The basic items of a certificate, numbered 1 to 19 as the page's itemNo.
 */
public enum EnumCertDetailNo {
    /**
     * Numbers 4 to 10 are issuer fields and 11 and 12 the validity dates. Numbers 13 to 19 are
     * subject fields in the same C, O, OU, ST, CN, L, E order as the issuer ones.
     */
    EnumCertDetailNoVERSION(1),
    EnumCertDetailNoSN(2),
    EnumCertDetailNoSignAlgo(3),
    EnumCertDetailNoIssuerC(4),
    EnumCertDetailNoIssuerO(5),
    EnumCertDetailNoIssuerOU(6),
    EnumCertDetailNoIssuerST(7),
    EnumCertDetailNoIssuerCN(8),
    EnumCertDetailNoIssuerL(9),
    EnumCertDetailNoIssuerE(10),
    EnumCertDetailNoNotBefore(11),
    EnumCertDetailNoNotAfter(12),
    EnumCertDetailNoSubjectC(13),
    EnumCertDetailNoSubjectO(14),
    EnumCertDetailNoSubjectOU(15),
    EnumCertDetailNoSubjectST(16),
    EnumCertDetailNoSubjectCN(17),
    EnumCertDetailNoSubjectL(18),
    EnumCertDetailNoSubjectE(19);

    private final int value;

    EnumCertDetailNo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

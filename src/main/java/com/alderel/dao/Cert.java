/*
 * Holds one row of the cert table as plain mutable fields, with no checks in any setter. CertDao
 * fills it from cursor columns 0 to 7 in the order id, containerId, privateKey, signCert,
 * encryptKey, encryptCert, pin, userInfo, and writes the seven non-id fields back.
 */
package com.alderel.dao;

public class Cert {
    /**
     * Stays 0 unless set. addCert does not copy the new row id back here, so updateCert on such an
     * object uses the clause id=0.
     */
    private int id = 0;
    private String containerId = null;
    private String privateKey = null;
    private String signCert = null;
    private String encryptKey = null;
    private String encryptCert = null;
    private String pin = null;
    private String userInfo = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

}

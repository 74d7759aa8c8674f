/*
 * Holds one process-wide set of app details (build, name, logo, status, trust flag), together with
 * a ResultBean and a transaction id, reached only through getInstance. The single instance is
 * created lazily with double-checked locking on a volatile field. The fields themselves are plain
 * and unsynchronized, so a value set on one thread has no visibility guarantee on another. Until a
 * setter runs, the object fields read null and appTrust reads false.
 */
package com.alderel.caauth;

public class CaAuthManager {

    /**
     * Volatile lets the unlocked null check in getInstance safely see an instance that another
     * thread has fully constructed.
     */
    private volatile static CaAuthManager caManager =null;


    private Integer build;
    private String appName;
    private String appLogo;
    private Integer appStatus;
    /**
     * A primitive, so it defaults to false, unlike the Integer fields, which default to null.
     */
    private boolean appTrust;
    private ResultBean caResult;
    private String transactionId;

    /**
     * Being private, this constructor keeps getInstance the only way to obtain an instance.
     */
    private CaAuthManager(){

    }

    public static CaAuthManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (caManager == null) {
            synchronized (CaAuthManager.class) {
                if (caManager == null)
                    caManager = new CaAuthManager();
            }
        }
        return caManager;
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public Integer getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }

    public boolean getAppTrust() {
        return appTrust;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }

    public void setCaResult(ResultBean caResult) {
        this.caResult = caResult;
    }
    public ResultBean getCaResult() {
        return caResult;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    public String getTransactionId() {
        return transactionId;
    }
}

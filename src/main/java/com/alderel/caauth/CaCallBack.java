/*
 * Single-method callback that receives a ResultBean; CaAuthSdk.finish posts it through
 * runOnUiThread.
 */
package com.alderel.caauth;

/**
 * Receives the result of a CaAuthSdk call, on the UI thread.
 */
public interface CaCallBack {
    void caResult(ResultBean result);
}

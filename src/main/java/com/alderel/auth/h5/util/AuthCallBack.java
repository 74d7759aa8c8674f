/*
 * Single-method callback that delivers an AuthResultBean to the host.
 */
package com.alderel.auth.h5.util;

/**
 * The host's callback: receives the page's authCompletion result.
 */
public interface AuthCallBack {
    void authResult(AuthResultBean result);
}

/*
 * Immutable pair of state and code, fixed at construction; toString prints both quoted, as in
 * AuthResultBean{state='s1', code='c1'}.
 */
package com.alderel.auth.h5.util;

/**
 * The result that authCompletion hands to the host: the page's state and its auth code.
 */
public class AuthResultBean {
    private final String state;
    private final String code;

    public AuthResultBean(String state, String code) {
        this.state = state;
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthResultBean{state='" + state + "', code='" + code + "'}";
    }
}

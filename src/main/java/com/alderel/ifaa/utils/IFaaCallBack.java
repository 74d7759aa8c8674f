/*
 * Single-method callback that receives an IfaaResultBean when an IFAA flow ends.
 */
package com.alderel.ifaa.utils;

/**
 * Receives the result of an IFAA flow.
 */
public interface IFaaCallBack {
    void result(IfaaResultBean result);
}

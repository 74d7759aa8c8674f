/*
 * Stand-in (stubs/): the IFAA biometric SDK. Receives the result of a sensor step.
 */
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaCommon;

public interface EtasAuthenticatorCallback {
    void onResult(EtasResult result);

    void onStatus(IfaaCommon.AuthStatusCode authStatusCode);
}

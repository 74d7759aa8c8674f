/*
 * Stand-in (stubs/): the IFAA biometric SDK. Registration: regInit asks the server for a
 * challenge, register makes the key pair and signs it, regFinish reads the server's verdict.
 */
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasMessages;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon;

public class EtasRegister {
    private final IfaaBaseInfo info;

    public EtasRegister(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult regInit() {
        return EtasMessages.ready(info, "reg_init");
    }

    public void register(String serverReply, EtasAuthenticatorCallback callback) {
        callback.onResult(EtasMessages.signChallenge(info, serverReply, "reg", true));
    }

    public EtasResult regFinish(String serverReply) {
        return EtasMessages.check(serverReply);
    }

    public void sendAuthStatusCodeComplete() {
    }
}

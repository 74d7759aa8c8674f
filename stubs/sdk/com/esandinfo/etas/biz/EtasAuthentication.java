/*
 * Stand-in (stubs/): the IFAA biometric SDK. Authentication: authInit asks the server for a
 * challenge, auth signs it with the registered key, authFinish reads the server's verdict.
 */
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasMessages;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasAuthentication {
    private final IfaaBaseInfo info;

    public EtasAuthentication(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult authInit() {
        return EtasMessages.ready(info, "auth_init");
    }

    public void auth(String serverReply, EtasAuthenticatorCallback callback) {
        callback.onResult(EtasMessages.signChallenge(info, serverReply, "auth", false));
    }

    public EtasResult authFinish(String serverReply) {
        return EtasMessages.check(serverReply);
    }

    public void sendAuthStatusCodeComplete() {
    }
}

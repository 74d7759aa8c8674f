/*
 * Stand-in (stubs/): the IFAA biometric SDK. Deregistration: the server drops the registration,
 * then dereg removes the key from the device.
 */
package com.esandinfo.etas.biz;

import com.esandinfo.etas.BiometricSensor;
import com.esandinfo.etas.EtasMessages;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon;

public class EtasDeregister {
    private final IfaaBaseInfo info;

    public EtasDeregister(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult deregInit() {
        return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, EtasMessages.request(info, "dereg").toString());
    }

    public void dereg(String serverReply, EtasAuthenticatorCallback callback) {
        EtasResult checked = EtasMessages.check(serverReply);
        if (checked.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            BiometricSensor.remove(info);
        }
        callback.onResult(checked);
    }
}

/*
 * Stand-in (stubs/): the IFAA biometric SDK. Status checks of a registration, locally and on the
 * server.
 */
package com.esandinfo.etas.biz;

import com.esandinfo.etas.BiometricSensor;
import com.esandinfo.etas.EtasMessages;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon;

public class EtasStatus {
    private final IfaaBaseInfo info;

    public EtasStatus(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult checkStatusInit() {
        if (BiometricSensor.isRegistered(info)) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED, "本地已注册");
        }
        return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, EtasMessages.request(info, "status").toString());
    }

    public EtasResult parseResult(String serverReply) {
        return EtasMessages.check(serverReply);
    }

    public EtasResult checkLocalStatus(String message) {
        if (BiometricSensor.isRegistered(info)) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED, "本地已注册");
        }
        return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_DELETED, "本地注册已删除");
    }
}

/*
 * Stand-in (stubs/): the IFAA biometric SDK. Builds and reads the JSON messages exchanged with the
 * IFAA server at <url>/user/ifaa/auth: each carries an action and the transaction's user, type and
 * id; the server answers {"code":0,...} or {"code":-1,"msg":...}.
 */
package com.esandinfo.etas;

import org.json.JSONException;
import org.json.JSONObject;

public final class EtasMessages {
    private EtasMessages() {
    }

    public static JSONObject request(IfaaBaseInfo info, String action) {
        try {
            return new JSONObject().put("action", action).put("userId", info.getUserID())
                    .put("authType", info.getAuthType().name()).put("transactionId", info.getTransactionID())
                    .put("transactionType", info.getTransactionType());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's answer, or null when it refused; the refusal's reason goes to failure. */
    public static EtasResult check(String serverReply) {
        try {
            JSONObject reply = new JSONObject(serverReply);
            if (reply.optInt("code", -1) == 0) {
                return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, serverReply);
            }
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.FAILED, reply.optString("msg", "服务器拒绝"));
        } catch (JSONException e) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.FAILED, "服务器应答格式错误");
        }
    }

    public static EtasResult ready(IfaaBaseInfo info, String action) {
        if (!BiometricSensor.isEnrolled(info.getAuthType())) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, "没有录入生物特征");
        }
        if (action.equals("reg_init") && BiometricSensor.isRegistered(info)) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED, "本机已注册");
        }
        if (action.equals("auth_init") && !BiometricSensor.isRegistered(info)) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "本机未注册");
        }
        return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, request(info, action).toString());
    }

    /** Signs the challenge of a successful server reply; the signed message goes back to the server. */
    public static EtasResult signChallenge(IfaaBaseInfo info, String serverReply, String action, boolean register) {
        EtasResult checked = check(serverReply);
        if (checked.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            return checked;
        }
        if (!BiometricSensor.isEnrolled(info.getAuthType())) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, "没有录入生物特征");
        }
        try {
            String challenge = new JSONObject(serverReply).getString("challenge");
            JSONObject message = request(info, action).put("challenge", challenge);
            if (register) {
                message.put("publicKey", BiometricSensor.register(info));
            }
            message.put("signature", BiometricSensor.sign(info, challenge));
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, message.toString());
        } catch (Exception e) {
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, e.getMessage());
        }
    }
}

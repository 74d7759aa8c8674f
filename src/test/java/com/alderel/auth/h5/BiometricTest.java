/*
 * Tests the page-facing biometric actions: checkBiometryAuth, registration, unregistration and
 * startBiometryAuth. It also tests the token startBiometryAuth issues, which lets a page sign or
 * decrypt without a PIN. Before each test, IfaaServerStandIn is started, SpUtil's IFAA url points
 * at it, every sensor enrolment is cleared and both the fingerprint and face features are switched
 * on, so each test then enrols exactly what it needs. flow sends one asynchronous action with a
 * fresh callbackId, waits for the callback that follows it and checks that the ids match.
 */
package com.alderel.auth.h5;

import static com.alderel.Bridge.awaitCallback;
import static com.alderel.Bridge.call;
import static com.alderel.Bridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alderel.Bridge;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;
import com.esandinfo.etas.BiometricSensor;
import com.esandinfo.etas.IfaaBaseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ifaaserver.IfaaServerStandIn;
import scskdevice.CaStandIn;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
    private IfaaServerStandIn server;
    private Activity app;
    private int requests = 0;

    @Before
    public void start() throws Exception {
        server = IfaaServerStandIn.start();
        app = Bridge.app();
        // Written through the page activity's SpUtil, so the SDK reads this url from the same
        // store.
        SpUtil.getInstance(app).setString(CommonValue.SP_KEY_IFAA_URL, server.url());
        // Enrolment is set through static calls, so every type is cleared here and each test
        // starts with nothing enrolled.
        for (IfaaBaseInfo.IFAAAuthTypeEnum type : IfaaBaseInfo.IFAAAuthTypeEnum.values()) {
            BiometricSensor.setEnrolled(type, false);
        }
        features(true, true);
    }

    @After
    public void stop() {
        server.close();
    }

    private void features(boolean finger, boolean face) {
        // With both features off, checkBiometryAuth reports 0 for each type, as the first test
        // checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, finger);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, face);
    }

    private JSONObject flow(String action, String type) throws Exception {
        // Captured before the call, so awaitCallback waits for this action's callback and not an
        // earlier one.
        String before = lastJs(app);
        // Ids run b0, b1 and so on, one per call, so the callbackId check below ties each answer
        // to its own request.
        String id = "b" + (requests++);
        call(app, "{\"action\":\"" + action + "\",\"callback\":\"cb\",\"callbackId\":\"" + id + "\",\"params\":{\"biometryType\":\"" + type + "\",\"phone\":\"13800000000\"}}");
        JSONObject answer = awaitCallback(app, before);
        assertEquals(id, answer.getString("callbackId"));
        return answer;
    }

    @Test
    public void checkBiometryAuthTellsSupportAndEnrolment() throws Exception {
        BiometricSensor.setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, true);
        BiometricSensor.setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE, true);
        // With both types enrolled and supported, the answer is 1 for each, plus the combined
        // support message.
        JSONObject data = call(app, "{\"action\":\"checkBiometryAuth\"}").getJSONObject("data");
        assertEquals("1", data.getString("touchID"));
        assertEquals("1", data.getString("faceID"));
        assertEquals("支持指纹和人脸", data.getString("msg"));

        // A supported but unenrolled type is reported as 2, which is distinct from 0 for
        // unsupported.
        BiometricSensor.setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE, false);
        data = call(app, "{\"action\":\"checkBiometryAuth\"}").getJSONObject("data");
        assertEquals("1", data.getString("touchID"));
        assertEquals("2", data.getString("faceID"));
        assertEquals("没有录入人脸", data.getString("msg"));

        // Fingerprint is still enrolled here, so both 0s show that a missing hardware feature
        // outweighs enrolment.
        features(false, false);
        data = call(app, "{\"action\":\"checkBiometryAuth\"}").getJSONObject("data");
        assertEquals("0", data.getString("touchID"));
        assertEquals("0", data.getString("faceID"));
    }

    @Test
    public void tokenOfStartBiometryAuthSignsAndDecryptsWithoutPin() throws Exception {
        BiometricSensor.setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, true);
        // With only fingerprint enrolled, type 1 is refused with the face message, so 0 stands for
        // fingerprint and 1 for face in these calls.
        assertEquals("没有录入人脸", flow("registerBiometryAuth", "1").getString("msg"));
        assertEquals(0, flow("registerBiometryAuth", "0").getInt("code"));
        // Registering the same type twice gets the already-registered message the second time.
        assertEquals("本机已注册", flow("registerBiometryAuth", "0").getString("msg"));

        // generateP10, issuance through CaStandIn and saveCert produce a container whose key a
        // token can later unlock.
        JSONObject p10 = call(app, "{\"action\":\"generateP10\",\"params\":{\"pin\":\"123456\",\"commonName\":\"张三\",\"algorithmType\":\"2\"}}").getJSONObject("data");
        String signCert = CaStandIn.issueSignCert(p10.getString("P10"));
        String[] encryption = CaStandIn.issueEncryption(signCert, false);
        String containerId = p10.getString("containerId");
        call(app, new JSONObject().put("action", "saveCert").put("params", new JSONObject().put("signCert", signCert)
                .put("encryptCert", encryption[0]).put("encryptKey", encryption[1]).put("containerId", containerId)).toString());

        String token = flow("startBiometryAuth", "0").getJSONObject("data").getString("token");
        // The token's length is expected to be exactly 36 characters.
        assertEquals(36, token.length());
        String sign = new JSONObject().put("action", "sign").put("params", new JSONObject().put("content", "YWJj")
                .put("containerId", containerId).put("algorithmType", "2").put("token", token)).toString();
        // A wrong token is refused without using up the real one. The real token then signs once,
        // and the repeated call is refused, so each token works only once.
        assertEquals("免密token无效", call(app, sign.replace(token, "wrong-token")).getString("msg"));
        assertEquals(0, call(app, sign).getInt("code"));
        assertEquals("免密token无效", call(app, sign).getString("msg"));
        // Face is refused while no face is enrolled, and the answer still carries a token field,
        // which is empty.
        JSONObject refused = flow("startBiometryAuth", "1");
        assertEquals("没有录入人脸", refused.getString("msg"));
        assertEquals("", refused.getJSONObject("data").getString("token"));

        // Encrypting needs only the public encryptCert, so no token is spent here.
        String cipher = call(app, new JSONObject().put("action", "encodeEnveloper").put("params", new JSONObject()
                .put("plain", "指纹解密").put("encryptCert", encryption[0])).toString()).getJSONObject("data").getString("cipher");
        // A fresh token is needed because sign used up the earlier one; it lets decodeEnveloper
        // open the envelope without a PIN.
        token = flow("startBiometryAuth", "0").getJSONObject("data").getString("token");
        JSONObject plain = call(app, new JSONObject().put("action", "decodeEnveloper").put("params", new JSONObject()
                .put("cipher", cipher).put("containerId", containerId).put("token", token)).toString());
        assertEquals("指纹解密", plain.getJSONObject("data").getString("plain"));
    }

    @Test
    public void accountLoginTypesCarryTheServersTokenUntilUnregistered() throws Exception {
        BiometricSensor.setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE, true);
        // Type 3 registers with the server while only face is enrolled.
        assertEquals(0, flow("registerBiometryAuth", "3").getInt("code"));
        JSONObject started = flow("startBiometryAuth", "3");
        assertEquals(0, started.getInt("code"));
        // For type 3, the returned token is the one the server last issued, not one made on the
        // device.
        assertEquals(server.lastToken(), started.getJSONObject("data").getString("token"));

        // Once type 3 is unregistered, startBiometryAuth fails with the not-registered message and
        // a second unregistration also fails.
        assertEquals(0, flow("unregisterBiometryAuth", "3").getInt("code"));
        JSONObject refused = flow("startBiometryAuth", "3");
        assertNotEquals(0, refused.getInt("code"));
        assertEquals("本机未注册", refused.getString("msg"));
        assertNotEquals(0, flow("unregisterBiometryAuth", "3").getInt("code"));
        // Without biometryType, the action answers at once with a fail message instead of waiting
        // for a callback.
        assertEquals("biometryType为空", call(app, "{\"action\":\"startBiometryAuth\",\"callback\":\"cb\",\"params\":{\"phone\":\"1\"}}").getString("msg"));
    }
}

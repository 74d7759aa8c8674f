/*
 * Exercises the certificate and key actions of the page bridge in both the app and auth
 * activities. It covers P10 generation, saving the certs CaStandIn issues, reading, listing and
 * deleting them, PIN checks and changes, signing and verifying, digital envelopes, certificate
 * fields, digests, chain checks and the fail answers for bad input. enroll chains generateP10,
 * issuance and saveCert, and most tests begin with the container id, sign cert and encrypt cert it
 * returns. Some tests call SafeEngineUtil directly to reach cases the bridge does not expose.
 */
package com.alderel.auth.h5;

import static com.alderel.Bridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Base64;

import com.alderel.Bridge;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;
import com.alderel.scsk.ScskResultException;
import com.alderel.util.SafeEngineUtil;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

import scskdevice.CaStandIn;
import scskdevice.Keys;

@RunWith(RobolectricTestRunner.class)
public class CertTest {

    /** generateP10, the CA's certs, saveCert: {containerId, signCert, encryptCert}. */
    private static String[] enroll(Activity page, String algorithmType, String pin, boolean coordinate) throws Exception {
        // pin and algorithmType are placed into the JSON text without escaping, so callers pass
        // only plain digit strings.
        JSONObject p10 = call(page, "{\"action\":\"generateP10\",\"params\":{\"pin\":\"" + pin
                + "\",\"commonName\":\"张三\",\"algorithmType\":\"" + algorithmType + "\"}}");
        // The whole answer serves as the assertion message, so a failure shows the action's msg.
        assertEquals(p10.toString(), 0, p10.getInt("code"));
        String containerId = p10.getJSONObject("data").getString("containerId");
        String signCert = CaStandIn.issueSignCert(p10.getJSONObject("data").getString("P10"));
        // coordinate picks which kind of encryption key the CA issues, and userInfo's signAlg is
        // set to 2 for that kind and 1 for the other.
        String[] encryption = CaStandIn.issueEncryption(signCert, coordinate);
        // userInfo goes in as a JSON string rather than an object; readCert later returns it as an
        // object, as appSavesReadsListsAndDeletesCerts shows by reading userInfo.name.
        JSONObject params = new JSONObject().put("signCert", signCert).put("encryptCert", encryption[0])
                .put("encryptKey", encryption[1]).put("containerId", containerId)
                .put("userInfo", "{\"signAlg\":\"" + (coordinate ? "2" : "1") + "\",\"name\":\"张三\"}");
        JSONObject saved = call(page, new JSONObject().put("action", "saveCert").put("params", params).toString());
        assertEquals(saved.toString(), 0, saved.getInt("code"));
        // Index 0 is the container id, 1 the sign cert and 2 the encrypt cert; the encryption key
        // is left out because only saveCert uses it.
        return new String[]{containerId, signCert, encryption[0]};
    }

    /**
     * Always sends msgWrapper 1 to match verify; share switches between the two signature forms
     * that signaturesRawAndPkcs7CheckOut covers.
     */
    private static JSONObject sign(Activity page, String containerId, String pin, String alg, String share, String content) throws Exception {
        return call(page, new JSONObject().put("action", "sign").put("params", new JSONObject().put("content", content)
                .put("pin", pin).put("containerId", containerId).put("algorithmType", alg).put("share", share)
                .put("msgWrapper", "1")).toString());
    }

    private static JSONObject verify(Activity page, String cert, String content, String signature) throws Exception {
        // algorithmId is always 2, yet signatures from both algorithm types are expected to verify
        // in signaturesRawAndPkcs7CheckOut.
        return call(page, new JSONObject().put("action", "verifySignature").put("params", new JSONObject().put("content", content)
                .put("signature", signature).put("signCert", cert).put("algorithmId", "2").put("msgWrapper", "1")).toString());
    }

    private static JSONObject decode(Activity page, String containerId, String cipher, String pin, String share) throws Exception {
        // share 0 and 1 are the two decryption paths that envelopesOpenInAllFourKinds runs against
        // each kind of key.
        return call(page, new JSONObject().put("action", "decodeEnveloper").put("params", new JSONObject().put("cipher", cipher)
                .put("containerId", containerId).put("pin", pin).put("share", share)).toString());
    }

    private static String encode(Activity page, String encryptCert, String plain) throws Exception {
        JSONObject answer = call(page, new JSONObject().put("action", "encodeEnveloper").put("params",
                new JSONObject().put("plain", plain).put("encryptCert", encryptCert)).toString());
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // Only the cipher is returned; a nonzero code has already failed the test above with the
        // full answer shown.
        return answer.getJSONObject("data").getString("cipher");
    }

    private static String b64(String text) {
        // NO_WRAP gives Base64 without line breaks; getBytes uses the platform charset, which
        // stays the same between signing and verifying within one run.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void generateP10MakesSm2AndRsaRequests() throws Exception {
        Activity app = Bridge.app();
        // Both algorithm types are checked, and each is expected to carry its own signature
        // algorithm id in the request.
        for (String alg : new String[]{"2", "1"}) {
            JSONObject data = call(app, "{\"action\":\"generateP10\",\"params\":{\"pin\":\"123456\",\"commonName\":\"李四\",\"algorithmType\":\"" + alg + "\"}}").getJSONObject("data");
            // P10 is the Base64 of a DER PKCS#10 request, which Bouncy Castle parses here so the
            // subject can be checked.
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(data.getString("P10"), Base64.NO_WRAP));
            assertTrue(request.getSubject().toString().contains("CN=李四"));
            assertEquals(alg.equals("1") ? "1.2.840.113549.1.1.11" : "1.2.156.10197.1.501",
                    request.getSignatureAlgorithm().getAlgorithm().getId());
            // generateP10WithOU returns the container id and then the P10, and the container is
            // already in SpUtil before any cert has been saved.
            String[] withOu = SafeEngineUtil.generateP10WithOU(app, "123456", "李四", alg, "研发部");
            assertTrue(new PKCS10CertificationRequest(Base64.decode(withOu[1], Base64.NO_WRAP)).getSubject().toString().contains("OU=研发部"));
            assertEquals(withOu[0], SpUtil.getInstance(app).getCert(withOu[0]).getContainerId());
        }
        // The auth activity also answers generateP10, and it accepts a one-digit PIN.
        assertEquals(0, call(Bridge.auth(), "{\"action\":\"generateP10\",\"params\":{\"pin\":\"1\",\"commonName\":\"王五\",\"algorithmType\":\"2\"}}").getInt("code"));
    }

    @Test
    public void appSavesReadsListsAndDeletesCerts() throws Exception {
        Activity app = Bridge.app();
        String[] cert = enroll(app, "2", "123456", false);
        JSONObject read = call(app, "{\"action\":\"readCert\",\"params\":{\"containerId\":\"" + cert[0] + "\"}}").getJSONObject("data");
        assertEquals(cert[1], read.getString("signCert"));
        assertEquals(cert[2], read.getString("encryptCert"));
        assertEquals("张三", read.getJSONObject("userInfo").getString("name"));
        // Only one cert exists in this test, so it is the first entry of certList.
        assertEquals(cert[0], call(app, "{\"action\":\"readAllCerts\"}").getJSONObject("data").getJSONArray("certList").getJSONObject(0).getString("containerId"));
        assertEquals(0, call(app, "{\"action\":\"deleteCert\",\"params\":{\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
        // After deleteCert, readAllCerts lists nothing for this test.
        assertEquals(0, call(app, "{\"action\":\"readAllCerts\"}").getJSONObject("data").getJSONArray("certList").length());
    }

    @Test
    public void appMovesCertsAndDataKeptInPreferencesIntoTheDatabase() throws Exception {
        // Only a host is built here, so the entries below are written in the old preference form
        // before any page opens.
        Activity host = Bridge.host();
        SpUtil sp = SpUtil.getInstance(host);
        // Sign cert, encrypt cert and user info are kept under a key prefix followed by the
        // container id, here old.
        sp.setStringWithEncrypt(CommonValue.SP_KEY_SIGN_CERT + "old", "SIGN");
        sp.setStringWithEncrypt(CommonValue.SP_KEY_ENCRYPT_CERT + "old", "ENC");
        sp.setStringWithEncrypt(CommonValue.SP_KEY_USER_INFO + "old", "{\"name\":\"旧\"}");
        sp.setStringWithEncrypt(CommonValue.SP_KEY_LOCAL_DATA, "kept");
        // Records old as a container id in the host's storage before the page starts.
        com.alderel.util.CommonUtil.saveContainerId(host, "old");
        CaAuthUi.startAppActivity(host, "https://page.example/#/", result -> { });
        Activity app = Bridge.next(host, AppWebActivity.class);
        // Nothing runs between the writes above and this read except opening AppWebActivity, so
        // the listed cert proves the entries were carried over when the page opened.
        JSONObject listed = call(app, "{\"action\":\"readAllCerts\"}").getJSONObject("data").getJSONArray("certList").getJSONObject(0);
        assertEquals("old", listed.getString("containerId"));
        assertEquals("SIGN", listed.getString("signCert"));
        assertEquals("旧", listed.getJSONObject("userInfo").getString("name"));
        // The value stored under SP_KEY_LOCAL_DATA is still readable through readData, here with
        // key k.
        assertEquals("kept", call(app, "{\"action\":\"readData\",\"params\":{\"key\":\"k\"}}").getString("data"));
    }

    @Test
    public void authSavesReadsListsAndDeletesCertsInTheDatabase() throws Exception {
        Activity auth = Bridge.auth();
        String[] cert = enroll(auth, "2", "123456", false);
        assertEquals(cert[1], call(auth, "{\"action\":\"readCert\",\"params\":{\"containerId\":\"" + cert[0] + "\"}}").getJSONObject("data").getString("signCert"));
        assertEquals(1, call(auth, "{\"action\":\"readAllCerts\"}").getJSONObject("data").getJSONArray("certList").length());
        // Round-tripping an envelope with the PIN shows that the saved encryption key belongs to
        // this container.
        String cipher = encode(auth, cert[2], "信封内容");
        assertEquals("信封内容", decode(auth, cert[0], cipher, "123456", "0").getJSONObject("data").getString("plain"));
        // The deleteCert answer isn't checked; the empty list that follows is the check.
        call(auth, "{\"action\":\"deleteCert\",\"params\":{\"containerId\":\"" + cert[0] + "\"}}");
        assertEquals(0, call(auth, "{\"action\":\"readAllCerts\"}").getJSONObject("data").getJSONArray("certList").length());
    }

    @Test
    public void verifyPinAcceptsTheRightPinOnly() throws Exception {
        // Both activities run the same checks, each on a fresh host from Bridge.
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            String[] cert = enroll(page, "2", "123456", false);
            assertEquals(0, call(page, "{\"action\":\"verifyPin\",\"params\":{\"pin\":\"123456\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
            JSONObject wrong = call(page, "{\"action\":\"verifyPin\",\"params\":{\"pin\":\"654321\",\"containerId\":\"" + cert[0] + "\"}}");
            // Only a nonzero code is required for a wrong PIN, not any particular message.
            assertNotEquals(0, wrong.getInt("code"));
        }
    }

    @Test
    public void changePinAndResetPinMoveTheKeyToTheNewPin() throws Exception {
        for (Activity page : new Activity[]{Bridge.app(), Bridge.auth()}) {
            String[] cert = enroll(page, "2", "111111", false);
            assertEquals(0, call(page, "{\"action\":\"changePin\",\"params\":{\"oldPin\":\"111111\",\"newPin\":\"222222\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
            // After changePin, only the new PIN signs, and the old one gets the wrong-password
            // message.
            assertEquals(0, sign(page, cert[0], "222222", "2", "0", b64("x")).getInt("code"));
            assertEquals("密码错误", sign(page, cert[0], "111111", "2", "0", b64("x")).getString("msg"));
            // A wrong old PIN answers exactly code 1.
            assertEquals(1, call(page, "{\"action\":\"changePin\",\"params\":{\"oldPin\":\"999999\",\"newPin\":\"3\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
        }
        // resetPin needs no old PIN and is tested here on an algorithm type 1 container.
        Activity app = Bridge.app();
        String[] cert = enroll(app, "1", "111111", false);
        assertEquals(0, call(app, "{\"action\":\"resetPin\",\"params\":{\"newPin\":\"333333\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
        assertEquals(0, sign(app, cert[0], "333333", "1", "0", b64("x")).getInt("code"));
        assertEquals("密码错误", sign(app, cert[0], "111111", "1", "0", b64("x")).getString("msg"));

        // first is the key material of the reset container, which is now under 333333; second is
        // under 555555.
        String first = SpUtil.getInstance(app).getCert(cert[0]).getPrivateKey();
        String second = SpUtil.getInstance(app).getCert(enroll(app, "2", "555555", false)[0]).getPrivateKey();
        // changePin with 555555 on first fails with the PIN error text in slot 1, because first's
        // PIN is 333333.
        assertEquals("PIN码错误", SafeEngineUtil.changePin(app, first, "555555", "666666")[1]);
        // changePinPart called with keys from two containers that have different PINs answers -1
        // in slot 0.
        assertEquals("-1", SafeEngineUtil.changePinPart(app, first, second, "555555", "666666")[0]);
        // An unknown container id gives the no-private-key message in slot 1.
        assertEquals("无对应私钥", SafeEngineUtil.changePinWithContainerId(app, "none", "1", "2")[1]);
    }

    @Test
    public void resetPinInCoordinateModeKeepsTheEncryptionKeyUsable() throws Exception {
        Activity app = Bridge.app();
        // Coordinate mode, with release 0, must be set before enroll so that saveCert receives the
        // coordinate kind of encryption key.
        call(app, "{\"action\":\"setEnvConfiguration\",\"params\":{\"release\":\"0\",\"isCoordinateEncryptKey\":\"1\"}}");
        String[] cert = enroll(app, "2", "111111", true);
        assertEquals(0, call(app, "{\"action\":\"resetPin\",\"params\":{\"newPin\":\"444444\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
        String cipher = encode(app, cert[2], "协同");
        // After resetPin, the new PIN opens envelopes and the old one fails, so the encryption key
        // also follows the new PIN.
        assertEquals("协同", decode(app, cert[0], cipher, "444444", "0").getJSONObject("data").getString("plain"));
        assertNotEquals(0, decode(app, cert[0], cipher, "111111", "0").getInt("code"));
    }

    @Test
    public void signaturesRawAndPkcs7CheckOut() throws Exception {
        Activity app = Bridge.app();
        Activity auth = Bridge.auth();
        // Each algorithm type is tried with both share values; every signature must verify in both
        // activities and fail on altered content.
        for (String alg : new String[]{"2", "1"}) {
            String[] cert = enroll(app, alg, "123456", false);
            for (String share : new String[]{"0", "1"}) {
                String signature = sign(app, cert[0], "123456", alg, share, b64("原文")).getJSONObject("data").getString("signature");
                assertEquals(0, verify(app, cert[1], b64("原文"), signature).getInt("code"));
                // The auth activity verifies what the app signed, so the two give the same
                // verifySignature answer.
                assertEquals(0, verify(auth, cert[1], b64("原文"), signature).getInt("code"));
                assertNotEquals(0, verify(app, cert[1], b64("改过的原文"), signature).getInt("code"));
            }
        }
        String[] cert = enroll(auth, "2", "123456", false);
        // A signature the auth activity made over plain text, without msgWrapper, still verifies
        // against that text's Base64 with msgWrapper 1.
        String signature = call(auth, new JSONObject().put("action", "sign").put("params", new JSONObject().put("content", "plain text")
                .put("pin", "123456").put("containerId", cert[0]).put("algorithmType", "2")).toString()).getJSONObject("data").getString("signature");
        assertEquals(0, verify(app, cert[1], b64("plain text"), signature).getInt("code"));
    }

    @Test
    public void envelopesOpenInAllFourKinds() throws Exception {
        Activity app = Bridge.app();
        String[] plain = enroll(app, "2", "123456", false);
        String cipher = encode(app, plain[2], "明文一");
        assertEquals("明文一", decode(app, plain[0], cipher, "123456", "0").getJSONObject("data").getString("plain"));
        assertEquals("明文一", decode(app, plain[0], cipher, "123456", "1").getJSONObject("data").getString("plain"));

        // Switched on before the second enroll, so that container receives the coordinate kind of
        // key.
        call(app, "{\"action\":\"setEnvConfiguration\",\"params\":{\"release\":\"0\",\"isCoordinateEncryptKey\":\"1\"}}");
        String[] coordinate = enroll(app, "2", "123456", true);
        cipher = encode(app, coordinate[2], "明文二");
        assertEquals("明文二", decode(app, coordinate[0], cipher, "123456", "0").getJSONObject("data").getString("plain"));
        assertEquals("明文二", decode(app, coordinate[0], cipher, "123456", "1").getJSONObject("data").getString("plain"));
    }

    @Test
    public void certItemsAndExtension() throws Exception {
        Activity app = Bridge.app();
        String[] cert = enroll(app, "2", "123456", false);
        // itemNo 1 is expected to give V3, 3 the signature algorithm name, 17 the subject's name
        // and 8 the issuer's name.
        assertEquals("V3", call(app, "{\"action\":\"certItem\",\"params\":{\"itemNo\":\"1\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("item"));
        assertEquals("SM3WITHSM2", call(app, "{\"action\":\"certItem\",\"params\":{\"itemNo\":\"3\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("item"));
        assertEquals("张三", call(app, "{\"action\":\"certItem\",\"params\":{\"itemNo\":\"17\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("item"));
        // Asked from the auth activity to show that it reads the same fields from the same cert.
        assertEquals("Stand-in Root", call(Bridge.auth(), "{\"action\":\"certItem\",\"params\":{\"itemNo\":\"8\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("item"));
        // An itemNo with no item still answers inside data, with the not-found text as item.
        assertEquals("未找到此项", call(app, "{\"action\":\"certItem\",\"params\":{\"itemNo\":\"20\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("item"));
        String extension = call(app, "{\"action\":\"certExtension\",\"params\":{\"oid\":\"" + CaStandIn.HOLDER_ID_OID + "\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("extension");
        // The extension under HOLDER_ID_OID is text that starts with holder: and contains CN=张三.
        assertTrue(extension, extension.startsWith("holder:") && extension.contains("CN=张三"));
        assertEquals(extension, call(Bridge.auth(), "{\"action\":\"certExtension\",\"params\":{\"oid\":\"" + CaStandIn.HOLDER_ID_OID + "\",\"cert\":\"" + cert[1] + "\"}}").getJSONObject("data").getString("extension"));
        // An OID the cert lacks answers code 9, ERROR_NOT_FOUND, unlike certItem, which puts its
        // not-found text in data.
        assertEquals(9, call(app, "{\"action\":\"certExtension\",\"params\":{\"oid\":\"1.2.3.4\",\"cert\":\"" + cert[1] + "\"}}").getInt("code"));
    }

    @Test
    public void digestsAndChainCheck() throws Exception {
        // getSHADigest returns Base64 digests: type 1 gives SM3 through Bouncy Castle, 2 gives
        // SHA-1 and an empty type gives SHA-256.
        assertEquals(Keys.b64(MessageDigest.getInstance("SM3", Keys.BC).digest("abc".getBytes())), SafeEngineUtil.getSHADigest("abc", "1"));
        assertEquals(Keys.b64(MessageDigest.getInstance("SHA-1").digest("abc".getBytes())), SafeEngineUtil.getSHADigest("abc", "2"));
        assertEquals(Keys.b64(MessageDigest.getInstance("SHA-256").digest("abc".getBytes())), SafeEngineUtil.getSHADigest("abc", ""));

        Activity app = Bridge.app();
        String[] cert = enroll(app, "2", "123456", false);
        // verifyCert returns 0 when the root issued the cert; its third argument here is 0.
        assertEquals(0, SafeEngineUtil.verifyCert(CaStandIn.rootCert(), cert[1], "0"));
        String p10 = call(app, "{\"action\":\"generateP10\",\"params\":{\"pin\":\"1\",\"commonName\":\"旧\",\"algorithmType\":\"2\"}}").getJSONObject("data").getString("P10");
        try {
            // An expired cert from the same root makes verifyCert throw ScskResultException with
            // code 7, ERROR_CERT_CHAIN.
            SafeEngineUtil.verifyCert(CaStandIn.rootCert(), CaStandIn.issueExpiredCert(p10), "0");
            fail("an expired cert passed the chain check");
        } catch (ScskResultException e) {
            assertEquals(7, e.getErrorCode());
        }
        try {
            // The encrypt cert passed as the chain did not issue the sign cert, so this also
            // throws with code 7.
            SafeEngineUtil.verifyCert(cert[2], cert[1], "");
            fail("a cert passed against a chain without its issuer");
        } catch (ScskResultException e) {
            assertEquals(7, e.getErrorCode());
        }
    }

    @Test
    public void mistakesGiveFailAnswers() throws Exception {
        Activity app = Bridge.app();
        Activity auth = Bridge.auth();
        String[] cert = enroll(app, "2", "123456", false);
        // Missing-parameter messages are the same in both activities; for example, decodeEnveloper
        // with only containerId c reports the missing cipher.
        for (Activity page : new Activity[]{app, auth}) {
            assertEquals("证书密码为空", call(page, "{\"action\":\"generateP10\",\"params\":{\"commonName\":\"a\",\"algorithmType\":\"2\"}}").getString("msg"));
            assertEquals("加密私钥为空", call(page, "{\"action\":\"saveCert\",\"params\":{\"signCert\":\"a\",\"encryptCert\":\"b\"}}").getString("msg"));
            assertEquals("密文为空", call(page, "{\"action\":\"decodeEnveloper\",\"params\":{\"containerId\":\"c\"}}").getString("msg"));
            assertEquals("containerId为空", call(page, "{\"action\":\"readCert\",\"params\":{}}").getString("msg"));
        }
        // sign needs either a pin or a token; with neither, the missing-credential message is
        // returned even for the unknown container c.
        assertEquals("pin和token不能同时为空", call(app, "{\"action\":\"sign\",\"params\":{\"content\":\"a\",\"containerId\":\"c\",\"algorithmType\":\"2\"}}").getString("msg"));
        // An unknown container gives the no-private-key message for sign in auth and for
        // decodeEnveloper in app.
        assertEquals("无对应私钥", sign(auth, "no-such-container", "123456", "2", "0", b64("x")).getString("msg"));
        assertEquals("无对应私钥", decode(app, "no-such-container", "AAAA", "123456", "0").getString("msg"));
        // With a real container and the right PIN, a cipher that isn't Base64 gives the Base64
        // format message.
        assertEquals("错误的base64格式", decode(app, cert[0], "%%%not base64%%%", "123456", "0").getString("msg"));
        // A wrong PIN on a real container gives the wrong-password message.
        assertEquals("密码错误", sign(app, cert[0], "000000", "2", "0", b64("x")).getString("msg"));
        // saveCert with an unparsable encryptCert for an existing container answers code 1.
        assertEquals(1, call(app, "{\"action\":\"saveCert\",\"params\":{\"signCert\":\"a\",\"encryptCert\":\"not a cert\",\"encryptKey\":\"k\",\"containerId\":\"" + cert[0] + "\"}}").getInt("code"));
    }
}

/*
 * Wraps a crypto device SDK and the Java AES cipher in static helpers that sign data, verify
 * signatures and certificates, generate key pairs with certificate requests, change PINs, seal and
 * open digital envelopes, and read certificate fields. Most device methods run the same steps in
 * order: pick a base URL from the stored release flag, license the device, unlock an encrypted
 * private key with the PIN, then run one operation. Keys come either from a Cert saved per
 * container id or directly from the caller. Results are String arrays whose first slot is a status
 * and whose second holds the payload or an error message.
 */
package com.alderel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alderel.dao.Cert;
import com.alderel.scsk.EnumCertDetailNo;
import com.alderel.scsk.EnumCertVerifyMode;
import com.alderel.scsk.EnumGmAlgorithmID;
import com.alderel.scsk.ScskResultException;
import com.alderel.scsk.AlderelCryptoDevice;
import com.alderel.scsk.AlderelCryptoDeviceGenKeyPairResponse;
import com.alderel.scsk.AlderelCryptoDeviceResponse;
import com.alderel.scsk.AlderelSecKit;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own besides constants: each device method builds and licenses a fresh
 * device object, so nothing carries over between calls except the Cert records read and written
 * through SpUtil.
 */
public class SafeEngineUtil {
    /**
     * Base URL used to license the device when the stored release flag is true; the flag is read
     * again on every call, so changing it takes effect on the next call.
     */
    private static String SAFE_ENGINE_URL_RELEASE = "https://sign.vendor.example/s1/011/v4/";
    /**
     * Base URL chosen when the release flag is false; together with the device id it goes to
     * setLicenseWithURL before any other device call.
     */
    private static String SAFE_ENGINE_URL_TEST = "http://ucm-uat.vendor.example/ucm/v4/";

    /**
     * Signs raw bytes with the private key stored for containerId and returns {status, payload}:
     * "0" with the signature on success, "-1" with a message on failure. algType "1" selects RSA
     * with SHA-256, and any other value selects SM2. isDataBase64 decides what gets signed: with
     * true, "aGk=" is decoded and the two bytes of hi are signed; with false, the four characters
     * of "aGk=" are signed as UTF-8.
     */
    public static String[] signRawData(Context context, String signData, String pin, String containerId, String algType, boolean isDataBase64) {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        // Release flag true selects the release URL and false selects the test URL; every other
        // device method makes the same choice.
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        // Slot 0 holds the status code and slot 1 the signature or error text. Both stay null if
        // the device returns a nonzero code without throwing.
        String[] data = new String[2];
        byte[] signRaw;
        try {
            if (isDataBase64) {
                signRaw = Base64.decode(signData, Base64.NO_WRAP);
            } else {
                // Every Java platform must support UTF-8, so the catch below exists only to
                // satisfy the checked exception.
                signRaw = signData.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        // Looks up the Cert saved for containerId. A missing entry ends the call before the device
        // is licensed.
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        // The stored key value is replaced whenever the PIN changes through
        // changePinWithContainerId, so it must match the PIN given here.
        String privateKey = cert.getPrivateKey();
        try {
            try {
                // Licensing must come first on every new device instance. The body is a one-field
                // JSON object: device id abc gives {"deviceID":"abc"}.
                device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = e.getMessage();
                return data;
            }
            try {
                // The signing calls below take no key argument, so they can only use the key and
                // PIN given to this check on the same device instance. Any ScskResultException
                // here is reported as a wrong password, whatever its cause.
                device.verifyUserPinWithUcmKey(privateKey, pin);
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = "密码错误";
                return data;
            }
            // Only the exact string "1" selects RSA; "01", "rsa" or an empty string all go to the
            // SM2 branch.
            if (algType.equals("1")) {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    // RSA signature over the raw bytes with SHA-256 as the digest; the response
                    // data is passed to the caller unchanged.
                    alderelCryptoDeviceResponse = device.doRSAsignatureWithRaw(signRaw, EnumGmAlgorithmID.SHA256);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }
                // Only code 0 fills the result. A nonzero code without an exception leaves both
                // slots null.
                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            } else {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    // Unlike the RSA branch, the SM2 call is given no digest argument.
                    alderelCryptoDeviceResponse = device.doSM2signatureWithRaw(signRaw);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }
                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            }
            return data;
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
    }

    /**
     * Same flow as signRawData, but the signing call also receives the container's decoded signing
     * certificate, so a Cert without signCert fails early. signType is passed only to the SM2
     * branch; the RSA branch ignores it and uses SHA-256.
     */
    public static String[] signRawDataWithP7(Context context, String signData, String pin, String containerId, String algType, boolean isDataBase64, int signType) {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String[] data = new String[2];
        byte[] signRaw;
        try {
            if (isDataBase64) {
                signRaw = Base64.decode(signData, Base64.NO_WRAP);
            } else {
                signRaw = signData.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        String privateKey = cert.getPrivateKey();
        // The signing certificate is stored as Base64. An empty one ends the call before
        // licensing.
        String signCert = cert.getSignCert();
        if (TextUtils.isEmpty(signCert)) {
            data[0] = "-1";
            data[1] = "无对应证书";
            return data;
        }
        try {
            // The certificate is decoded inside the outer try, so an error while decoding it
            // reaches the general Exception handler below and comes back as -1 with that error's
            // message.
            byte[] signCerts = Base64.decode(signCert, Base64.NO_WRAP);
            try {
                device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = e.getMessage();
                return data;
            }
            try {
                device.verifyUserPinWithUcmKey(privateKey, pin);
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = "密码错误";
                return data;
            }
            if (algType.equals("1")) {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    // RSA signature that receives both the raw data and the certificate bytes,
                    // with SHA-256 as the digest.
                    alderelCryptoDeviceResponse = device.doRSAsignatureWithRawPK7(signRaw, signCerts, EnumGmAlgorithmID.SHA256);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }

                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            } else {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    // signType is passed to the SM2 call without any change.
                    alderelCryptoDeviceResponse = device.doSM2signatureWithRawPk7(signRaw, signCerts, signType);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }

                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            }
            return data;
        } catch (Exception e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
    }

    /**
     * Same as signRawData, but the encrypted private key comes from the caller rather than from a
     * stored Cert, so a key saved under no container id can sign. An empty or null privateKey
     * returns -1 before licensing.
     */
    public static String[] signRawDataWithPrivateKey(Context context, String signData, String pin, String privateKey, String algType, boolean isDataBase64) {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String[] data = new String[2];
        byte[] signRaw;
        try {
            if (isDataBase64) {
                signRaw = Base64.decode(signData, Base64.NO_WRAP);
            } else {
                signRaw = signData.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        // The key is checked after the device object is created but before licensing, so an empty
        // key never triggers a license call.
        if (TextUtils.isEmpty(privateKey)) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }

        try {
            try {
                device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = e.getMessage();
                return data;
            }
            try {
                device.verifyUserPinWithUcmKey(privateKey, pin);
            } catch (ScskResultException e) {
                data[0] = "-1";
                data[1] = "密码错误";
                return data;
            }
            if (algType.equals("1")) {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    alderelCryptoDeviceResponse = device.doRSAsignatureWithRaw(signRaw, EnumGmAlgorithmID.SHA256);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }
                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            } else {
                AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                try {
                    alderelCryptoDeviceResponse = device.doSM2signatureWithRaw(signRaw);
                } catch (ScskResultException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                    return data;
                }
                if (alderelCryptoDeviceResponse.code == 0) {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                }
            }
            return data;
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
            return data;
        }
    }

    /**
     * Returns true only when the device reports code 0 for the PIN check against privateKey. A
     * JSONException yields false, while ScskResultException propagates to the caller. Callers must
     * therefore handle both a false return and a thrown exception.
     */
    public static boolean verifyPin(Context context, String privateKey, String oldPin) throws ScskResultException {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        try {
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            //校验密码：证书或ucm私钥
            AlderelCryptoDeviceResponse verifyPinResponse = device.verifyUserPinWithUcmKey(privateKey, oldPin);
            if (verifyPinResponse.code == 0) {
                return true;
            }
        } catch (JSONException e) {}
        return false;
    }

    /**
     * Re-encrypts oldPrivateKey under newPin and returns {"0", new key} on success. The caller
     * must store the returned key itself, unlike in changePinWithContainerId. Every exception,
     * ScskResultException included despite the throws clause, is caught and reported as -1 with
     * its message.
     */
    public static String[] changePin(Context context, String oldPrivateKey, String oldPin, String newPin) throws ScskResultException {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        try {
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            //调用修改密码：证书或ucm私钥
            AlderelCryptoDeviceResponse changePinResponse = device.changeUserPinWithUcmKey(oldPrivateKey, oldPin, newPin);
            if (changePinResponse.code == 0) {
                data[0] = "0";
                data[1] = changePinResponse.data;
            }
        } catch (Exception e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Changes the PIN on two encrypted keys in turn and returns three slots: status, the first key
     * re-encrypted, and the second key re-encrypted. The second key is tried only after the first
     * succeeds.
     */
    public static String[] changePinPart(Context context, String oldEncPrivateKey, String newEncPrivateKey, String oldPin, String newPin) throws ScskResultException {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        // Three slots instead of two because both re-encrypted keys are returned.
        String[] data = new String[3];
        try {
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            //调用修改密码：证书或ucm私钥
            AlderelCryptoDeviceResponse changePinResponse = device.changeUserPinWithUcmKey(oldEncPrivateKey, oldPin, newPin);
            if (changePinResponse.code == 0) {
                data[0] = "0";
                data[1] = changePinResponse.data;
            }
        } catch (Exception e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        // Stops when the first change failed or returned a nonzero code; data[0] is then "-1" or
        // null, and null also fails this equality check.
        if (!"0".equals(data[0])) {
            return data;
        }

        try {
            // Licenses again on the same device instance before the second key. Both changes use
            // the same oldPin and newPin.
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            //调用修改密码：证书或ucm私钥
            AlderelCryptoDeviceResponse changePinResponse = device.changeUserPinWithUcmKey(newEncPrivateKey, oldPin, newPin);
            // If this call returns a nonzero code without throwing, data[0] keeps the "0" from the
            // first step and data[2] stays null. data[2] is then the only sign of that outcome.
            if (changePinResponse.code == 0) {
                data[0] = "0";
                data[2] = changePinResponse.data;
            }
        } catch (Exception e) {
            // A failure on the second key overwrites the status with -1. data[1] still holds the
            // first key, already re-encrypted under newPin.
            data[0] = "-1";
            data[2] = e.getMessage();
        }
        return data;
    }

    /**
     * Changes the PIN of the key stored for containerId. On code 0 it writes the re-encrypted key
     * and the new PIN back into the same Cert through saveCert. The success payload is an empty
     * string because the key is stored rather than returned.
     */
    public static String[] changePinWithContainerId(Context context, String containerId, String oldPin, String newPin) throws ScskResultException {
        //获取配置的key
        boolean reslese = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
        String baseUrl = reslese ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
        String deviceID = CommonUtil.getDeviceId(context);
        String[] data = new String[2];
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        String oldPrivateKey = cert.getPrivateKey();
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        try {
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            //调用修改密码：证书或ucm私钥
            AlderelCryptoDeviceResponse changePinResponse = device.changeUserPinWithUcmKey(oldPrivateKey, oldPin, newPin);
            if (changePinResponse.code == 0) {
                data[0] = "0";
                data[1] = "";
                // Key and PIN are both updated before the single saveCert, so the stored pair
                // always changes together.
                cert.setPrivateKey(changePinResponse.data);
                cert.setPin(newPin);
                SpUtil.getInstance(context).saveCert(cert);
            }
        } catch (Exception e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Hashes the bytes of data and returns the digest as Base64 with no line breaks. shaType "1"
     * picks SM3, "2" picks SHA-1, and null, empty or any other value keeps SHA-256. A 32-byte
     * SHA-256 or SM3 digest becomes 44 characters, and a 20-byte SHA-1 digest becomes 28. An empty
     * string comes back on JSONException or a null digest.
     */
    public static String getSHADigest(String data, String shaType) throws ScskResultException {
        EnumGmAlgorithmID shaAlgId = EnumGmAlgorithmID.SHA256;
        if (!TextUtils.isEmpty(shaType)) {
            shaAlgId = shaType.equals("1") ? EnumGmAlgorithmID.SM3 : shaType.equals("2") ? EnumGmAlgorithmID.SHA1 : EnumGmAlgorithmID.SHA256;
        }
        String sha = "";
        try {
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            byte[] digest = AlderelSecKit.digestWithRawData(data.getBytes(), shaAlgId);
            if (digest != null) {
                sha = Base64.encodeToString(digest, Base64.NO_WRAP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sha;
    }

    /**
     * Creates a key pair protected by pin, builds a certificate request for subject
     * /C=CN/CN=commonName, and saves a new Cert holding the container id, encrypted private key
     * and PIN. Returns {containerId, request}. On an exception, slot 0 is empty and slot 1 holds
     * the message; no "-1" code is used here. algType "1" selects RSA with SHA-256, and any other
     * value selects SM2.
     */
    public static String[] generateP10(Context context, String pin, String commonName, String algType) throws ScskResultException {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        // These start empty, so a nonzero key-generation code still reaches the save step, which
        // then stores empty strings.
        String containerId = "";
        String privateKey = "";
        String p10 = "";
        try {
            String baseUrl = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
            try {
                device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            } catch (ScskResultException e) {
                data[0] = "";
                data[1] = e.getMessage();
                return data;
            }
            if (algType.equals("1")) {//RSA
                AlderelCryptoDeviceGenKeyPairResponse genKeyPairResponse;
                try {
                    genKeyPairResponse = device.genRSAkeyPairWithPin(pin);
                    if (genKeyPairResponse.code == 0) {
                        privateKey = genKeyPairResponse.data;
                        containerId = genKeyPairResponse.containerID;
                        // For commonName test the subject is /C=CN/CN=test. commonName is inserted
                        // as is, so any slash in it becomes part of the DN string.
                        String DN = "/C=CN/CN=" + commonName;
                        try {
                            // The new key must be unlocked on this device first, because the
                            // request call below takes no key argument.
                            device.verifyUserPinWithUcmKey(privateKey, pin);
                        } catch (ScskResultException e) {
                            data[0] = "";
                            data[1] = e.getMessage();
                            return data;
                        }
                        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                        try {
                            alderelCryptoDeviceResponse = device.genRSAcsrWithDN(DN, EnumGmAlgorithmID.SHA256);
                        } catch (ScskResultException e) {
                            data[0] = "";
                            data[1] = e.getMessage();
                            return data;
                        }
                        // A nonzero request code leaves p10 empty, but the method still saves the
                        // Cert and returns the container id.
                        if (alderelCryptoDeviceResponse.code == 0) {
                            p10 = alderelCryptoDeviceResponse.data;
                        }
                    }
                } catch (ScskResultException e) {
                    data[0] = "";
                    data[1] = e.getMessage();
                    return data;
                }
            } else {//SM2
                AlderelCryptoDeviceGenKeyPairResponse genKeyPairResponse;
                try {
                    // SM2 key pairs come from genUCMkeyPairWithPin; the RSA branch uses
                    // genRSAkeyPairWithPin.
                    genKeyPairResponse = device.genUCMkeyPairWithPin(pin);
                } catch (ScskResultException e) {
                    data[0] = "";
                    data[1] = e.getMessage();
                    return data;
                }
                if (genKeyPairResponse.code == 0) {
                    privateKey = genKeyPairResponse.data;
                    containerId = genKeyPairResponse.containerID;
                    String DN = "/C=CN/CN=" + commonName;
                    try {
                        device.verifyUserPinWithUcmKey(privateKey, pin);

                        // The SM2 request takes only the DN, with no digest argument.
                        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.genSM2csrWithDN(DN);
                        if (alderelCryptoDeviceResponse.code == 0) {
                            p10 = alderelCryptoDeviceResponse.data;
                        }
                    } catch (JSONException e) {
                        data[0] = "";
                        data[1] = e.getMessage();
                        return data;
                    } catch (ScskResultException e) {
                        data[0] = "";
                        data[1] = e.getMessage();
                        return data;
                    }
                }
            }
        } catch (JSONException e) {
            data[0] = "";
            data[1] = e.getMessage();
            return data;
        }
        // Reached on success, and also when a generation call returned a nonzero code without
        // throwing; containerId, privateKey and p10 may then still be empty.
        data[0] = containerId;
        data[1] = p10;
        Cert cert = new Cert();
        cert.setContainerId(containerId);
        cert.setPrivateKey(privateKey);
        cert.setPin(pin);
        // The saved Cert has no signing certificate or encryption key set here, so
        // signRawDataWithP7 and decodeEnveloper fail for it until those fields are stored.
        SpUtil.getInstance(context).saveCert(cert);
        return data;
    }

    /**
     * Identical to generateP10 except that the subject gains an OU component: commonName test and
     * ou dev give /C=CN/CN=test/OU=dev.
     */
    public static String[] generateP10WithOU(Context context, String pin, String commonName, String algType, String ou) throws ScskResultException {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        String containerId = "";
        String privateKey = "";
        String p10 = "";
        try {
            String baseUrl = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
            try {
                device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            } catch (ScskResultException e) {
                data[0] = "";
                data[1] = e.getMessage();
                return data;
            }
            if (algType.equals("1")) {//RSA
                AlderelCryptoDeviceGenKeyPairResponse genKeyPairResponse;
                try {
                    genKeyPairResponse = device.genRSAkeyPairWithPin(pin);
                    if (genKeyPairResponse.code == 0) {
                        privateKey = genKeyPairResponse.data;
                        containerId = genKeyPairResponse.containerID;
                        String DN = "/C=CN/CN=" + commonName + "/OU=" + ou;
                        try {
                            device.verifyUserPinWithUcmKey(privateKey, pin);
                        } catch (ScskResultException e) {
                            data[0] = "";
                            data[1] = e.getMessage();
                            return data;
                        }
                        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse;
                        try {
                            alderelCryptoDeviceResponse = device.genRSAcsrWithDN(DN, EnumGmAlgorithmID.SHA256);
                        } catch (ScskResultException e) {
                            data[0] = "";
                            data[1] = e.getMessage();
                            return data;
                        }
                        if (alderelCryptoDeviceResponse.code == 0) {
                            p10 = alderelCryptoDeviceResponse.data;
                        }
                    }
                } catch (ScskResultException e) {
                    data[0] = "";
                    data[1] = e.getMessage();
                    return data;
                }
            } else {
                AlderelCryptoDeviceGenKeyPairResponse genKeyPairResponse;
                try {
                    genKeyPairResponse = device.genUCMkeyPairWithPin(pin);
                } catch (ScskResultException e) {
                    data[0] = "";
                    data[1] = e.getMessage();
                    return data;
                }
                if (genKeyPairResponse.code == 0) {
                    privateKey = genKeyPairResponse.data;
                    containerId = genKeyPairResponse.containerID;
                    String DN = "/C=CN/CN=" + commonName + "/OU=" + ou;
                    try {
                        device.verifyUserPinWithUcmKey(privateKey, pin);

                        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.genSM2csrWithDN(DN);
                        if (alderelCryptoDeviceResponse.code == 0) {
                            p10 = alderelCryptoDeviceResponse.data;
                        }
                    } catch (JSONException e) {
                        data[0] = "";
                        data[1] = e.getMessage();
                        return data;
                    } catch (ScskResultException e) {
                        data[0] = "";
                        data[1] = e.getMessage();
                        return data;
                    }
                }
            }
        } catch (JSONException e) {
            data[0] = "";
            data[1] = e.getMessage();
            return data;
        }
        data[0] = containerId;
        data[1] = p10;
        Cert cert = new Cert();
        cert.setContainerId(containerId);
        cert.setPrivateKey(privateKey);
        cert.setPin(pin);
        SpUtil.getInstance(context).saveCert(cert);
        return data;
    }

    /**
     * Two-step flow. It opens realEnvelopeBase64 with secondEncPrivateKey through
     * decodeEnveloperPart and reads the d1 field from the JSON text that comes back. It then
     * passes d1, the same key, encryptCert and the PIN to symEncryptEncPrikeyD1 through
     * getRealSm2EnPrivateKey. An empty key fails before any device call.
     */
    public static String[] dealD1Secret(Context context, String realEnvelopeBase64, String encryptCert, String secondEncPrivateKey, String pin) {
        String[] data = new String[2];
        if (TextUtils.isEmpty(secondEncPrivateKey)) {
            data[0] = "-1";
            data[1] = "无对应密钥";
            return data;
        }

        // decodeEnveloperPart returns the envelope's content as text, and here that text must be a
        // JSON object.
        String[] d1Data = SafeEngineUtil.decodeEnveloperPart(context, realEnvelopeBase64, secondEncPrivateKey, pin);

        if (d1Data[0].equals("0")) {
            try {
                // Text that is not JSON throws here and becomes -1 with the parser's message.
                JSONObject d1Json = new JSONObject(d1Data[1]);
                // optString returns an empty string when d1 is absent, and that empty value is
                // still passed on.
                String d1 = d1Json.optString("d1");
                // The argument order differs from symEncryptEncPrikeyD1: d1 is second here and
                // fourth there, and encryptCert becomes sysEncryptKeyStoreCert.
                data = SafeEngineUtil.getRealSm2EnPrivateKey(context, d1, secondEncPrivateKey, encryptCert, pin);
            } catch (JSONException e) {
                data[0] = "-1";
                data[1] = e.getMessage();
            }
        } else {
            data[0] = "-1";
            data[1] = "获取d1失败";
        }
        return data;
    }

    /**
     * Unlocks privateKey with pin, asks the device to encrypt d1 for sysEncryptKeyStoreCert
     * together with the device id and PIN, and returns {"0", data} on code 0. Licensing, the PIN
     * check and the encryption run in that order within one try, so the first step that fails
     * supplies the -1 message.
     */
    public static String[] symEncryptEncPrikeyD1(Context context, String privateKey, String sysEncryptKeyStoreCert, String d1, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();

        String[] data = new String[2];
        if (TextUtils.isEmpty(privateKey)) {
            data[0] = "-1";
            data[1] = "无对应密钥";
            return data;
        }
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(privateKey, pin);
            // deviceID is the same value sent in the license body.
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.symEncryptEncPrikeyD1(d1, sysEncryptKeyStoreCert, deviceID, pin);
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    data[0] = "0";
                    data[1] = alderelCryptoDeviceResponse.data;
                } catch (Exception e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Passes the arguments to symEncryptEncPrikeyD1 in that method's order: key, certificate, d1,
     * PIN.
     */
    private static String[] getRealSm2EnPrivateKey(Context context, String d1, String secondEncPrivateKey, String sysEncryptKeyStoreCert, String pin) {
        return SafeEngineUtil.symEncryptEncPrikeyD1(context, secondEncPrivateKey, sysEncryptKeyStoreCert, d1, pin);
    }


    /**
     * Reads one field of a Base64 certificate chosen by itemId "1" to "19". 1 is the version, 2
     * the serial number, 3 the signature algorithm, 4 to 10 issuer parts, 11 and 12 the start and
     * end of validity, and 13 to 19 subject parts. An unknown id returns a fixed not-found message
     * instead of throwing.
     */
    public static String getCertDetail(String cert, String itemId) throws ScskResultException {
        // The certificate is decoded before itemId is checked, so a malformed certificate fails
        // even for an unknown itemId.
        byte[] base64Cert = Base64.decode(cert, Base64.NO_WRAP);
        EnumCertDetailNo certNo = null;
        switch (itemId) {
            case "1":
                certNo = EnumCertDetailNo.EnumCertDetailNoVERSION;
                break;
            case "2":
                certNo = EnumCertDetailNo.EnumCertDetailNoSN;
                break;
            case "3":
                certNo = EnumCertDetailNo.EnumCertDetailNoSignAlgo;
                break;
            case "4":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerC;
                break;
            case "5":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerO;
                break;
            case "6":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerOU;
                break;
            case "7":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerST;
                break;
            case "8":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerCN;
                break;
            case "9":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerL;
                break;
            case "10":
                certNo = EnumCertDetailNo.EnumCertDetailNoIssuerE;
                break;
            case "11":
                certNo = EnumCertDetailNo.EnumCertDetailNoNotBefore;
                break;
            case "12":
                certNo = EnumCertDetailNo.EnumCertDetailNoNotAfter;
                break;
            case "13":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectC;
                break;
            case "14":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectO;
                break;
            case "15":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectOU;
                break;
            case "16":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectST;
                break;
            case "17":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectCN;
                break;
            case "18":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectL;
                break;
            case "19":
                certNo = EnumCertDetailNo.EnumCertDetailNoSubjectE;
                break;
            default:
                return "未找到此项";
        }
        byte[] data;
        try {
            // The version comes back as V plus one more than the first byte, masked to four bits:
            // a first byte of 2 gives V3, 0 gives V1, and 15 wraps to V0.
            if (itemId.equals("1")) {
                data = AlderelSecKit.certDetailWithCert(base64Cert, certNo);
                return "V" + ((data[0] + 1) & 0xf);
            } else {
                data = AlderelSecKit.certDetailWithCert(base64Cert, certNo);
                // Other fields are turned into text with the platform default charset, which is
                // UTF-8 on Android.
                return new String(data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException is returned as its toString text rather than thrown, so callers
            // receive it as if it were the field value.
            return e.toString();
        }
    }

    /**
     * Returns the value of the extension with the given OID from a Base64 certificate as a string,
     * or an empty string after a JSONException. ScskResultException propagates to the caller.
     */
    public static String getCertExtension(String cert, String oid) throws ScskResultException {
        byte[] data;
        byte[] base64Cert = Base64.decode(cert, Base64.NO_WRAP);
        try {
            data = AlderelSecKit.certExtensionByOidWithCert(base64Cert, oid);
            return new String(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checks cert against caCertChain, both given as Base64, and returns the SDK's integer result
     * unchanged. type "0" selects Normal, "1" WithCrl, and null, empty or anything else WithOcsp.
     */
    public static int verifyCert(String caCertChain, String cert, String type) throws ScskResultException {
        byte[] certByteArr = Base64.decode(cert, Base64.NO_WRAP);
        byte[] caCertChainByteArr = Base64.decode(caCertChain, Base64.NO_WRAP);
        EnumCertVerifyMode certVerifyMode = EnumCertVerifyMode.WithOcsp;
        if (!TextUtils.isEmpty(type)) {
            certVerifyMode = type.equals("0") ? EnumCertVerifyMode.Normal : type.equals("1") ? EnumCertVerifyMode.WithCrl : EnumCertVerifyMode.WithOcsp;
        }
        return AlderelSecKit.verifyCertificateWithCertChain(certByteArr, caCertChainByteArr, certVerifyMode);
    }

    /**
     * Verifies signature over signData with the key in cert and returns {"0", success text} or
     * {"-1", message}. Here isDataBase64 is a string, and only "1" means Base64. signAlgType "1"
     * is passed as 1, and any other value becomes the fixed code 65540.
     */
    public static String[] verifySign(String cert, String signData, String signature, String signAlgType, String isDataBase64) {
        byte[] signCertByte = Base64.decode(cert, Base64.NO_WRAP);
        byte[] signatureByte = Base64.decode(signature, Base64.NO_WRAP);
        // Starts as an empty array, so if encoding fails below, verification still runs against
        // zero bytes.
        byte[] signDataArr = new byte[0];
        String[] data = new String[2];
        try {
            if ("1".equals(isDataBase64)) {
                signDataArr = Base64.decode(signData, Base64.NO_WRAP);
            } else {
                signDataArr = signData.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Success is marked only by this call returning normally. Its return value is not
            // read, so a failed check has to arrive as ScskResultException.
            AlderelSecKit.verifySignWithCert(signCertByte, signDataArr, signatureByte, Integer.parseInt(signAlgType.equals("1") ? signAlgType : "65540"));
            data[0] = "0";
            data[1] = "成功";
        } catch (ScskResultException e) {
            e.printStackTrace();
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Seals realData, as UTF-8 bytes, to the Base64 certificate cert. Returns {"0", envelope} on
     * code 0, or {"-1", message} on a licensing, SDK or encoding error. No PIN or private key is
     * used, because sealing needs only the recipient's certificate.
     */
    public static String[] encodeEnveloper(Context context, String cert, String realData) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        try {
            String baseUrl = SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST;
            device.setLicenseWithURL(baseUrl, "{\"deviceID\":\"" + deviceID + "\"}");
            byte[] certByte = Base64.decode(cert, Base64.NO_WRAP);
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.encodeEnveloperWithCert(realData.getBytes("utf-8"), certByte);
            if (alderelCryptoDeviceResponse.code == 0) {
                data[0] = "0";
                data[1] = alderelCryptoDeviceResponse.data;
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }

        return data;
    }

    /**
     * Opens a Base64 envelope with the encryption key stored on the Cert for containerId, after
     * unlocking that Cert's private key with pin. The device returns the content Base64-encoded,
     * so it is decoded once more into text. A missing Cert, bad Base64 and a missing encryption
     * key each return -1 with their own message.
     */
    public static String[] decodeEnveloper(Context context, String env, String containerId, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        String privateKey = cert.getPrivateKey();
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            // The PIN is checked against the private key, not encryptKey; the envelope call below
            // receives encryptKey directly.
            device.verifyUserPinWithUcmKey(privateKey, pin);
            byte[] envDataByte;
            try {
                envDataByte = Base64.decode(env, Base64.NO_WRAP);
            } catch (Exception e) {
                data[0] = "-1";
                data[1] = "错误的base64格式";
                return data;
            }
            // encryptKey is read only after licensing and the PIN check succeed, so a correct PIN
            // can still fail for a Cert that has no encryption key.
            String encryptKey = cert.getEncryptKey();
            if (TextUtils.isEmpty(encryptKey)) {
                data[0] = "-1";
                data[1] = "无对应加密密钥";
                return data;
            }
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithCipher(envDataByte, encryptKey);
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    // The response is Base64 text: data aGk= decodes to the bytes of hi, which
                    // become the returned string in the platform default charset.
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data, Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (Exception e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Like decodeEnveloper, but the encryption key comes from the caller; the Cert for containerId
     * only supplies the private key for the PIN check.
     */
    public static String[] decodeEnveloperWithEnKey(Context context, String env, String containerId, String encryptKey, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        String privateKey = cert.getPrivateKey();
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(privateKey, pin);
            byte[] envDataByte;
            try {
                envDataByte = Base64.decode(env, Base64.NO_WRAP);
            } catch (Exception e) {
                data[0] = "-1";
                data[1] = "错误的base64格式";
                return data;
            }
            if (TextUtils.isEmpty(encryptKey)) {
                data[0] = "-1";
                data[1] = "无对应加密密钥";
                return data;
            }
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithCipher(envDataByte, encryptKey);
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data, Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (Exception e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Same flow as decodeEnveloper, except the envelope is opened with
     * decodeEnveloperWithNational5652 instead of decodeEnveloperWithCipher.
     */
    public static String[] decodeEnveloper5652(Context context, String env, String containerId, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        Cert cert = SpUtil.getInstance(context).getCert(containerId);
        if (cert == null) {
            data[0] = "-1";
            data[1] = "无对应私钥";
            return data;
        }
        String privateKey = cert.getPrivateKey();
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(privateKey, pin);
            byte[] envDataByte = Base64.decode(env, Base64.NO_WRAP);
            String encryptKey = cert.getEncryptKey();
            if (TextUtils.isEmpty(encryptKey)) {
                data[0] = "-1";
                data[1] = "无对应加密密钥";
                return data;
            }
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithNational5652(envDataByte, encryptKey);
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data, Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (Exception e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Unlocks secondEncPrivateKey with pin, then opens env with the 5652 partial call, which
     * receives no key, and decodes the Base64 response into text. No Cert is looked up, so the
     * caller supplies the key.
     */
    public static String[] decodeEnveloperPart5652(Context context, String env, String secondEncPrivateKey, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        if (TextUtils.isEmpty(secondEncPrivateKey)) {
            data[0] = "-1";
            data[1] = "无对应密钥";
            return data;
        }
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(secondEncPrivateKey, pin);
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithCipherPartNational5652(Base64.decode(env, Base64.NO_WRAP));
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    // The response string is turned into UTF-8 bytes before Base64 decoding, so
                    // UnsupportedEncodingException is the only error caught here.
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data.getBytes("utf-8"), Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (UnsupportedEncodingException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * The caller supplies both keys: privateKey for the PIN check and encryptKey for opening the
     * envelope, with no stored Cert involved. An empty privateKey fails before licensing; an empty
     * encryptKey fails only after the PIN check.
     */
    public static String[] decodeEnveloperWithPrivateKey(Context context, String env, String privateKey, String encryptKey, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        if (TextUtils.isEmpty(privateKey)) {
            data[0] = "-1";
            data[1] = "无对应密钥";
            return data;
        }
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(privateKey, pin);
            byte[] envDataByte = Base64.decode(env, Base64.NO_WRAP);
            if (TextUtils.isEmpty(encryptKey)) {
                data[0] = "-1";
                data[1] = "无对应加密密钥";
                return data;
            }
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithCipher(envDataByte, encryptKey);
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data, Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (Exception e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }

    /**
     * Partial envelope opening used by dealD1Secret. It unlocks secondEncPrivateKey, passes only
     * the envelope bytes to decodeEnveloperWithCipherPart, and returns the Base64-decoded response
     * as text, which dealD1Secret parses as JSON.
     */
    public static String[] decodeEnveloperPart(Context context, String env, String secondEncPrivateKey, String pin) {
        String deviceID = CommonUtil.getDeviceId(context);
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        String[] data = new String[2];
        if (TextUtils.isEmpty(secondEncPrivateKey)) {
            data[0] = "-1";
            data[1] = "无对应密钥";
            return data;
        }
        try {
            device.setLicenseWithURL(SpUtil.getInstance(context).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE) ? SAFE_ENGINE_URL_RELEASE : SAFE_ENGINE_URL_TEST, "{\"deviceID\":\"" + deviceID + "\"}");
            device.verifyUserPinWithUcmKey(secondEncPrivateKey, pin);
            AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = device.decodeEnveloperWithCipherPart(Base64.decode(env, Base64.NO_WRAP));
            if (alderelCryptoDeviceResponse.code == 0) {
                try {
                    String str = new String(Base64.decode(alderelCryptoDeviceResponse.data.getBytes("utf-8"), Base64.NO_WRAP));
                    data[0] = "0";
                    data[1] = str;
                } catch (UnsupportedEncodingException e) {
                    data[0] = "-1";
                    data[1] = e.getMessage();
                }
            }
        } catch (JSONException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        } catch (ScskResultException e) {
            data[0] = "-1";
            data[1] = e.getMessage();
        }
        return data;
    }


    /**
     * Encrypts the UTF-8 bytes of data with AES in ECB mode with PKCS5 padding, using the key from
     * getSecretKeySpec, and returns Base64 without line breaks. Padding rounds up to whole 16-byte
     * blocks: 5 input bytes give 16 cipher bytes and 24 characters, while 16 bytes give 32 bytes
     * and 44 characters. decryptAES reverses it.
     */
    public static String encryptAES(String data) {
        Cipher cipher = null;
        try {
            cipher = getCipher();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteData = new byte[0];
        try {
            byteData = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // ECB takes no IV, so encrypting the same text twice yields the same string.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] byteResult = new byte[0];
        try {
            byteResult = cipher.doFinal(byteData);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(byteResult, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptAES: it Base64-decodes data, decrypts with the same key and mode, and reads
     * the result as UTF-8. Null or empty input returns an empty string. Input that fails the
     * padding or block-size checks is returned unchanged, so a value that was never encrypted
     * reads back as itself.
     */
    public static String decryptAES(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        Cipher cipher = null;
        try {
            cipher = getCipher();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] byteResult;
        try {
            // A decoded length that is not a multiple of 16 raises IllegalBlockSizeException,
            // which is handled below by returning the input.
            byteResult = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        } catch (BadPaddingException e) {
            return data;
        } catch (IllegalBlockSizeException e) {
            return data;
        }
        try {
            return new String(byteResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * CBC variant of encryptAES, with the same key, PKCS5 padding and Base64 output, and the IV
     * taken from AES_IV. Because the IV is constant, the same text always encrypts to the same
     * string. Its output must be decrypted with decryptAESWithIv, not decryptAES.
     */
    public static String encryptAESWithIv(String data) {
        Cipher cipher = null;
        try {
            cipher = getCipherWithIv();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteData = new byte[0];
        try {
            byteData = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        IvParameterSpec iv = null;
        try {
            // AES in CBC mode needs a 16-byte IV, which the UTF-8 bytes of AES_IV supply.
            iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));//16位
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(), iv);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        byte[] byteResult = new byte[0];
        try {
            byteResult = cipher.doFinal(byteData);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(byteResult, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptAESWithIv. Unlike decryptAES, a padding or block-size failure leaves the
     * result empty, so input that cannot be decrypted returns an empty string rather than itself.
     * Null or empty input also returns an empty string.
     */
    public static String decryptAESWithIv(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        Cipher cipher = null;
        try {
            cipher = getCipherWithIv();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IvParameterSpec iv = null;
        try {
            iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(), iv);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        byte[] byteResult = new byte[0];
        try {
            byteResult = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        try {
            return new String(byteResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * ECB transformation that getCipher supplies to encryptAES and decryptAES.
     */
    private static final String AES_ALGORITHMS_CA = "AES/ECB/PKCS5Padding";
    /**
     * CBC transformation that getCipherWithIv supplies; both modes use the same key.
     */
    private static final String AES_ALGORITHMS_CA_CBC = "AES/CBC/PKCS5Padding";
    //AES的iv和key
    private static final String AES_IV = "kkcz5crnd36ojzgt";
    /**
     * Key shared by all four AES helpers. Changing it makes earlier ciphertext impossible to
     * decrypt, and decryptAES would then return that ciphertext unchanged.
     */
    private static final String AES_PRIVITE_KEY = "AES_KEY_16_BYTES";

    /**
     * Each call builds its own Cipher, so no cipher state is shared between concurrent callers.
     */
    private static Cipher getCipher() throws Exception {
        return Cipher.getInstance(AES_ALGORITHMS_CA);
    }

    private static Cipher getCipherWithIv() throws Exception {
        return Cipher.getInstance(AES_ALGORITHMS_CA_CBC);
    }

    /**
     * The key bytes come from the default charset, which is UTF-8 on Android. AES accepts only 16,
     * 24 or 32 bytes, and any other length makes init throw InvalidKeyException.
     */
    private static SecretKeySpec getSecretKeySpec() {
        return new SecretKeySpec(AES_PRIVITE_KEY.getBytes(), "AES");
    }
}

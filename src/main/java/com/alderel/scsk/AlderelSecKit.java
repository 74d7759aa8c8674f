/*
 * Wraps the native scsk_android library's digest, symmetric cipher, certificate and signature
 * routines in static Java methods. Most native calls return a JSON string. Its "code" field is 0
 * on success and its "data" field carries the result. Each wrapper parses that string, passes any
 * non-zero code to ScskErrorCase.scskErrorCode, and otherwise returns the data. The two verify
 * calls return a bare int status instead, and fKeyDoSignature builds a JSON request for the
 * priScskCCi entry point.
 */
package com.alderel.scsk;

import org.json.JSONException;
import org.json.JSONObject;

public class AlderelSecKit {

    static {
        // Runs when the class is first initialized, so every native method below is bound before
        // it is used; if the library cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("scsk_android");
    }

    /**
     * The String-returning natives are parsed by their wrappers as JSON objects holding a "code"
     * field and, when code is 0, a "data" field.
     */
    private static native String priDoSymEncrypt(byte[] plain, int symALGId, byte[] sm4KeyRaw);
    private static native String priDoSymDecrypt(byte[] cipher, int symALGId, byte[] sm4KeyRaw);

    private static native String priDigestMessage(byte[] rawData, int digestAlg);

    private static native String priSCSK_C_GetCertInfoWithItemNo(byte[] pbCert, int nItemNo);
    /**
     * These two return a plain status int, which the wrappers treat as success only when it is 0.
     */
    private static native int priSCSK_C_VerifyCertWithCertChain(byte[] pbCert, byte[] pbCertChain, int nVerifyMode);
    private static native int priSCSK_C_VerifySignWithCert(byte[] pbCert, byte[] pbOriginalMessage, byte[] pbSign, int nLevel);
    /**
     * Takes a JSON request string keyed by the constants below and returns a JSON response with
     * "code" and "data", as parsed in fKeyDoSignature.
     */
    private static native String priScskCCi(String string);

    private static native String priGetInfoWithCertByOID(byte[] pbCert, String pcOID);

    private static native byte[] prib64tohex(String string);
    private static native String prihex2b64(byte[] hex);


    /**
     * Field names for priScskCCi traffic: "type" goes into requests, while "code" and "data" are
     * read from every parsed native response.
     */
    protected static final String K_C_CI_JSON_TYPE = "type";
    protected static final String K_C_CI_JSON_CODE = "code";
    protected static final String K_C_CI_JSON_DATA = "data";

    /**
     * Request field names for priScskCCi; in this class only raw, prikey, asymid, wrapperType and
     * signMethodID are written, all by fKeyDoSignature.
     */
    protected static final String K_UCM_JSON_RAW = "raw";
    protected static final String K_UCM_JSON_NEWPIN = "newPin";
    protected static final String K_UCM_JSON_SIGNMETHODID = "signMethodID";
    protected static final String K_UCM_JSON_CERT = "cert";
    protected static final String K_UCM_JSON_WRAPPERTYPE = "wrapperType";
    protected static final String K_UCM_JSON_ASYMID = "asymid";
    protected static final String K_UCM_JSON_PRIKEYINFO = "prikeyinfo";
    protected static final String K_UCM_JSON_KEYPAIR = "keypair";
    protected static final String K_UCM_JSON_PIN = "pin";
    protected static final String K_UCM_JSON_ISNOTGMSSL = "devType";
    protected static final String K_UCM_JSON_MODLEN = "modlen";
    protected static final String K_UCM_JSON_URL = "url";
    protected static final String K_UCM_JSON_DEVICEID = "deviceID";
    protected static final String K_UCM_JSON_DN = "dn";
    protected static final String K_UCM_JSON_PRIKEY = "prikey";
    protected static final String K_UCM_JSON_CONTAINERID = "containerID";
    protected static final String K_UCM_JSON_SIGN_HASH = "signHash";




    public static byte[] b64tohex(String string) throws JSONException, ScskResultException {
        // Returns the native bytes directly, with no JSON status check, unlike the other wrappers.
        return prib64tohex(string);
    }


    //杂凑
    public static byte[] digestWithRawData(byte[] rawdata, EnumGmAlgorithmID digestAlg) throws JSONException, ScskResultException {
        String resultString = priDigestMessage(rawdata, digestAlg.getValue());
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            // A non-zero code goes to scskErrorCode; if that returns instead of throwing, the
            // caller receives null. The same pattern repeats in every JSON wrapper below.
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        // Unlike the cipher and certificate wrappers, the data string here is decoded through
        // b64tohex rather than returned as the bytes of its characters.
        return b64tohex(jsonObject.getString(K_C_CI_JSON_DATA));
    }

    //对称解密
    public static byte[] doSymDecrypt(byte[] cipher, int symALGId, byte[] sm4KeyRaw) throws JSONException, ScskResultException {
        String resultString = priDoSymDecrypt(cipher, symALGId, sm4KeyRaw);
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        // Returns the data string's characters encoded with the platform default charset, not a
        // decoded form of them.
        return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
    }

    //对称加密
    public static byte[] doSymEncrypt(byte[] cipher, int symALGId, byte[] sm4KeyRaw) throws JSONException, ScskResultException {
        String resultString = priDoSymEncrypt(cipher, symALGId, sm4KeyRaw);
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
    }

    public static byte[] certDetailWithCert(byte[] pbCert, EnumCertDetailNo itemNo) throws JSONException, ScskResultException {
        // itemNo's int value is forwarded unchanged, and the data string comes back as its
        // default-charset bytes, as in doSymDecrypt.
        String resultString = priSCSK_C_GetCertInfoWithItemNo(pbCert, itemNo.getValue());
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
    }

    public static byte[] certExtensionByOidWithCert(byte[] pbCert, String pcOID) throws JSONException, ScskResultException {
        // The OID string is passed to the native lookup as given, with no format check on the Java
        // side.
        String resultString = priGetInfoWithCertByOID(pbCert, pcOID);
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
    }

    public static String hex2b64(byte[] string) throws JSONException, ScskResultException {
        // Used by fKeyDoSignature to encode its raw input for the request; returns the data string
        // itself rather than bytes.
        String resultString = prihex2b64(string);
        JSONObject jsonObject = new JSONObject(resultString);
        int errorCode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (errorCode != 0) {
            ScskErrorCase.scskErrorCode(errorCode);
            return null;
        }
        return jsonObject.getString(K_C_CI_JSON_DATA);
    }

    public static int verifyCertificateWithCertChain(byte[] pbCert, byte[] pbCertChain, EnumCertVerifyMode verifyMode) throws ScskResultException {
        // Returns the native status itself, so 0 means the check passed. A non-zero status is
        // first reported through scskErrorCode, which may throw before the return.
        int priResult = priSCSK_C_VerifyCertWithCertChain(pbCert, pbCertChain, verifyMode.getValue());
        if (priResult != 0) {
            ScskErrorCase.scskErrorCode(priResult);
        }
        return priResult;
    }

    public static int verifySignWithCert(byte[] pbCert, byte[] pbOriginalMessage, byte[] pbSignedMessage, int nSignLevel) throws ScskResultException {
        // nSignLevel is forwarded unchanged; the status handling matches
        // verifyCertificateWithCertChain.
        int priResult = priSCSK_C_VerifySignWithCert(pbCert, pbOriginalMessage, pbSignedMessage, nSignLevel);
        if (priResult != 0) {
            ScskErrorCase.scskErrorCode(priResult);
        }
        return priResult;
    }

    public static AlderelCryptoDeviceResponse fKeyDoSignature(byte[] rawdata, EnumGmAlgorithmID digestAlg, String keystoreDeviceId) throws ScskResultException, JSONException {
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();
        // Both stay 0 unless the algorithm is one of the two handled below, and they are sent in
        // the request either way.
        int asymId = 0;
        int signMethodId = 0;
        // algorithm ids 2 and 4 select the RSA signing methods
        if (digestAlg.getValue() == 2 || digestAlg.getValue() == 4) {
            asymId = 1;
            // For example, a digestAlg whose value is 2 gives asymId 1 and signMethodId 65538, and
            // value 4 gives asymId 1 and 65540; every other algorithm sends 0 for both.
            signMethodId = digestAlg.getValue() == 2 ? 65538 : 65540;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(K_C_CI_JSON_TYPE, 701);
        // The raw input goes through hex2b64 first, so a non-zero code from that conversion
        // surfaces before the signing request is sent.
        jsonObject.put(K_UCM_JSON_RAW, hex2b64(rawdata));
        jsonObject.put(K_UCM_JSON_PRIKEY, keystoreDeviceId);
        jsonObject.put(K_UCM_JSON_ASYMID, asymId);
        jsonObject.put(K_UCM_JSON_WRAPPERTYPE, 1);
        jsonObject.put(K_UCM_JSON_SIGNMETHODID, signMethodId);

        String strret = priScskCCi(jsonObject.toString());
        JSONObject jsonObjectRet = new JSONObject(strret);
        // code is always copied into the response. data is filled only when code is 0; otherwise
        // it keeps whatever a new response object holds, if scskErrorCode returns.
        alderelCryptoDeviceResponse.code = jsonObjectRet.getInt(K_C_CI_JSON_CODE);
        if (alderelCryptoDeviceResponse.code != 0) {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        } else {
            alderelCryptoDeviceResponse.data = new JSONObject(strret).getString(K_C_CI_JSON_DATA);
        }
        return alderelCryptoDeviceResponse;
    }

}

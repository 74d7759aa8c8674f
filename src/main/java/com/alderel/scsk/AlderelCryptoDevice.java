/*
 * Wraps a native JNI entry point that takes one JSON request string and returns one JSON reply
 * string. Each device operation is a method that fills a request object, sends it through
 * priScskCCi and unpacks the reply. The object keeps session state in fields: setLicenseWithURL
 * stores the url, the license's deviceID and the devType flag, and a successful
 * verifyUserPinWithUcmKey stores the key and pin. The later CSR, signing and decoding calls read
 * those fields, so the expected order is license setup, then key generation or PIN verification,
 * then use. Each reply's code is checked, and a nonzero one is passed to
 * ScskErrorCase.scskErrorCode.
 */
package com.alderel.scsk;

import org.json.JSONException;
import org.json.JSONObject;

public class AlderelCryptoDevice extends AlderelSecKit implements AlderelCryptoDeviceInterface{

    /**
     * Set by setLicenseWithURL and sent as url by UCM key generation, the SM2 CSR and both SM2
     * signings, every decode request and symEncryptEncPrikeyD1. The RSA, PIN and encode requests
     * do not send it.
     */
    private String URL = "";
    /**
     * Read from the license's deviceID member and sent as deviceID by every request except
     * encodeEnveloperWithCert. symEncryptEncPrikeyD1 sends its own argument instead.
     */
    private String DeviceID = "";
    private String ContainID = "";
    /**
     * Set only by a successful verifyUserPinWithUcmKey, and sent as prikey by the CSR, signing and
     * decode requests.
     */
    private String UCMKey = "";
    /**
     * Set together with UCMKey on a successful PIN check. The same CSR, signing and decode
     * requests send it as pin.
     */
    private String Pin = "";
    /**
     * Sent as devType. It stays 0, the int default, until a setLicenseWithURL overload runs. The
     * two-argument overload sets 1 and the three-argument one copies the caller's value.
     */
    private int isNotGmSSL;

    /**
     * get UCM version
     *
     * @return AlderelCryptoDeviceResponse
     */
    public AlderelCryptoDeviceResponse getUCMVersion() {
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();
        // priGetSDKVesion is native. Its int result is turned into decimal text, and code is set
        // to 0 because no status comes back with it.
        alderelCryptoDeviceResponse.data = String.valueOf(priGetSDKVesion());
        alderelCryptoDeviceResponse.code = 0;
        return alderelCryptoDeviceResponse;
    }

    /**
     * set server url and cert
     *
     * @param url
     * @param licenseInfo
     * @param isnotgmssl
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse setLicenseWithURL(String url,  String licenseInfo , int isnotgmssl) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 保存url和licence中的deviceID
        URL = url ;
        // URL has already been replaced before this parse. A license that is not valid JSON, or
        // that lacks a deviceID string, therefore throws JSONException with URL changed but
        // DeviceID and isNotGmSSL left as before.
        JSONObject jb = new JSONObject(licenseInfo);
        DeviceID = jb.getString("deviceID");
        isNotGmSSL = isnotgmssl ;
        // Nothing in this method sets code or data, so the response comes back as constructed.
        return alderelCryptoDeviceResponse;
    }

    /**
     * set server url and cert
     *
     * @param url
     * @param licenseInfo
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse setLicenseWithURL(String url, String licenseInfo) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 保存url和licence中的deviceID
        URL = url ;
        JSONObject jb = new JSONObject(licenseInfo);
        DeviceID = jb.getString("deviceID");
        // Apart from this fixed devType, this overload matches the three-argument one:
        // setLicenseWithURL(url, info) behaves like setLicenseWithURL(url, info, 1).
        isNotGmSSL = 1 ;
        return alderelCryptoDeviceResponse;
    }

    /**
     * generate UCM key
     *
     * @param pin
     * @return AlderelCryptoDeviceGenKeyPairResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceGenKeyPairResponse genUCMkeyPairWithPin(String pin) throws JSONException, ScskResultException {

        AlderelCryptoDeviceGenKeyPairResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceGenKeyPairResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_gen_keypair = new JSONObject();
        // Each method puts its own type value into the request, and no two methods in this class
        // share one.
        jsonData_gen_keypair.put("type", 600);
        jsonData_gen_keypair.put("deviceID", DeviceID);
        jsonData_gen_keypair.put("pin", pin);
        jsonData_gen_keypair.put("url", URL);
        // Until a setLicenseWithURL overload has run, deviceID, url and devType go out with their
        // initial field values.
        jsonData_gen_keypair.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_gen_keypair.toString());
        // The reply is parsed as a JSON object holding an int code and, on success, a data member.
        // getInt throws JSONException if code is missing.
        JSONObject jsonResponse = new JSONObject(responseData);

        alderelCryptoDeviceResponse.code = jsonResponse.getInt( "code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            // If scskErrorCode returns, the response keeps the nonzero code, and data and
            // containerID stay unset.
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else{

            // data holds nested JSON text, so it is parsed a second time to pull out keypair and
            // containerID.
            String data = new JSONObject(responseData).getString("data");
            alderelCryptoDeviceResponse.data = new JSONObject(data).getString("keypair");
            alderelCryptoDeviceResponse.containerID = new JSONObject(data).getString("containerID");
        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate RSA key
     *
     * @param pin
     * @return AlderelCryptoDeviceGenKeyPairResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceGenKeyPairResponse genRSAkeyPairWithPin(String pin) throws JSONException, ScskResultException {

        AlderelCryptoDeviceGenKeyPairResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceGenKeyPairResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_gen_keypair = new JSONObject();
        // Follows the same flow as genUCMkeyPairWithPin, but sends no url or devType, and modlen
        // is fixed at 2048.
        jsonData_gen_keypair.put("type", 606);
        jsonData_gen_keypair.put("deviceID", DeviceID);
        jsonData_gen_keypair.put("pin", pin);
        jsonData_gen_keypair.put("modlen", 2048);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_gen_keypair.toString());
        JSONObject jsonResponse = new JSONObject(responseData);

        alderelCryptoDeviceResponse.code = jsonResponse.getInt( "code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else{

            String data = new JSONObject(responseData).getString("data");
            alderelCryptoDeviceResponse.data = new JSONObject(data).getString("keypair");
            alderelCryptoDeviceResponse.containerID = new JSONObject(data).getString("containerID");
        }

        return alderelCryptoDeviceResponse;
    }


    /**
     * verify user UCM with pin
     *
     * @param UCMkey
     * @param pin
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String UCMkey, String pin) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_VerifyPin = new JSONObject();
        jsonData_VerifyPin.put("type", 605);
        jsonData_VerifyPin.put("deviceID", DeviceID);
        jsonData_VerifyPin.put("pin", pin);
        // The key to check comes from the argument, not from the stored UCMKey, so this call works
        // before any key has been stored.
        jsonData_VerifyPin.put("prikey", UCMkey);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_VerifyPin.toString());
        // If the reply lacks code, JSONException is thrown here before any field is changed.
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        // UCMKey and Pin are replaced only on code 0. A failed check leaves the previously
        // verified pair in place for later calls.
        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else{
            //設定密碼和UCM
            UCMKey = UCMkey;
            Pin = pin;

        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * change user UCM with pin
     *
     * @param UCMkey
     * @param pin
     * @param newPin
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String UCMkey, String pin, String newPin) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_changePin = new JSONObject();
        // This method does not write the stored Pin or UCMKey; only verifyUserPinWithUcmKey does.
        jsonData_changePin.put("type", 609);
        jsonData_changePin.put("deviceID", DeviceID);
        jsonData_changePin.put("pin", pin);
        jsonData_changePin.put("newPin", newPin);
        jsonData_changePin.put("prikey", UCMkey);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_changePin.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }
        alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate csr
     *
     * @param DN
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse genSM2csrWithDN(String DN) throws JSONException, ScskResultException {

        //to generate csr with prikey
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_genCSRFunction = new JSONObject();
        // Uses the stored Pin and UCMKey, so they hold the caller's values only after a successful
        // verifyUserPinWithUcmKey.
        jsonData_genCSRFunction.put("type", 602);
        jsonData_genCSRFunction.put("deviceID", DeviceID);
        jsonData_genCSRFunction.put("pin", Pin);
        jsonData_genCSRFunction.put("dn", DN);
        jsonData_genCSRFunction.put("prikey", UCMKey);
        jsonData_genCSRFunction.put("url", URL );
        // The SM2 CSR sends url and devType, while the RSA CSR below sends neither.
        jsonData_genCSRFunction.put("devType",isNotGmSSL );

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_genCSRFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else {
            // data is returned exactly as the native reply's string, with no further parsing.
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;
    }


    /**
     * generate RSA csr
     *
     * @param DN
     * @param enumSigMethod
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse genRSAcsrWithDN(String DN, EnumGmAlgorithmID enumSigMethod) throws JSONException, ScskResultException {

        //to generate csr with prikey
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_genCSRFunction = new JSONObject();
        // Sends the same key members as the SM2 CSR, plus signMethodID in place of url and
        // devType.
        jsonData_genCSRFunction.put("type", 608);
        jsonData_genCSRFunction.put("deviceID", DeviceID);
        jsonData_genCSRFunction.put("pin", Pin);
        jsonData_genCSRFunction.put("dn", DN);
        jsonData_genCSRFunction.put("prikey", UCMKey);
        // If enumSigMethod is null, getValue() throws NullPointerException before the native call
        // is made.
        jsonData_genCSRFunction.put("signMethodID", enumSigMethod.getValue());

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_genCSRFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else {
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate SM2 signature
     *
     * @param raw byte[]
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw) throws JSONException, ScskResultException {

        //傳入raw,Return 簽章字串
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //raw 藉由 hex2b64 轉為字串
        // The bytes go through AlderelSecKit.hex2b64 so they can travel as a JSON string value.
        // Every byte[] argument in this class is converted the same way before sending.
        String raw_after_b64_toString = AlderelSecKit.hex2b64(raw);

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_derSig_pkcs1_Function = new JSONObject();
        // The request uses the stored key and pin, so PIN verification must come first for them to
        // be set.
        jsonData_derSig_pkcs1_Function.put("type", 601);
        jsonData_derSig_pkcs1_Function.put("deviceID", DeviceID);
        jsonData_derSig_pkcs1_Function.put("pin", Pin);
        jsonData_derSig_pkcs1_Function.put("prikey", UCMKey);
        jsonData_derSig_pkcs1_Function.put("raw", raw_after_b64_toString );
        jsonData_derSig_pkcs1_Function.put("url", URL);
        jsonData_derSig_pkcs1_Function.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_derSig_pkcs1_Function.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else {

            // On success, data is the native reply's data text, returned without further decoding.
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate SM2 pkcs7 signature
     *
     * @param raw  byte[]
     * @param cert byte[]
     * @param flags int
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse doSM2signatureWithRawPk7(byte[] raw, byte[] cert, int flags) throws JSONException, ScskResultException {

        //傳入raw,Return 簽章字串
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //raw 藉由 hex2b64 轉為字串
        String raw_after_b64_toString = AlderelSecKit.hex2b64(raw);

        // The certificate bytes are converted the same way as raw before they are added to the
        // request.
        String cert_after_b64_toString = AlderelSecKit.hex2b64(cert);

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_doSM2signatureWithRawFunction = new JSONObject();
        jsonData_doSM2signatureWithRawFunction.put("type", 613);
        jsonData_doSM2signatureWithRawFunction.put("deviceID", DeviceID);
        jsonData_doSM2signatureWithRawFunction.put("pin", Pin);
        jsonData_doSM2signatureWithRawFunction.put("prikey", UCMKey);
        jsonData_doSM2signatureWithRawFunction.put("cert", cert_after_b64_toString);
        jsonData_doSM2signatureWithRawFunction.put("raw", raw_after_b64_toString);
        // flags is sent unchanged under the key signHash.
        jsonData_doSM2signatureWithRawFunction.put("signHash", flags);
        jsonData_doSM2signatureWithRawFunction.put("url", URL);
        jsonData_doSM2signatureWithRawFunction.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_doSM2signatureWithRawFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if (alderelCryptoDeviceResponse.code != 0) {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        } else {

            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate RSA signature
     *
     * @param raw byte[]
     * @param enumSigMethod EnumGmAlgorithmID
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw, EnumGmAlgorithmID enumSigMethod) throws JSONException, ScskResultException {


        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        String raw_after_b64_toString = AlderelSecKit.hex2b64(raw);

        JSONObject jsonData_gmGeneralSignFunction = new JSONObject();
        // RSA signing sends wrapperType 1 and the enum's value as signMethodID, with no url or
        // devType.
        jsonData_gmGeneralSignFunction.put("type", 607);
        jsonData_gmGeneralSignFunction.put("prikey", UCMKey);
        jsonData_gmGeneralSignFunction.put("deviceID", DeviceID);
        jsonData_gmGeneralSignFunction.put("pin", Pin);
        jsonData_gmGeneralSignFunction.put("raw", raw_after_b64_toString);
        jsonData_gmGeneralSignFunction.put("wrapperType", 1);
        jsonData_gmGeneralSignFunction.put("signMethodID", enumSigMethod.getValue());

        String responseData = priScskCCi(jsonData_gmGeneralSignFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if (alderelCryptoDeviceResponse.code != 0) {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        } else {

            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * generate RSA pkcs7 signature
     *
     * @param raw byte[]
     * @param cert byte[]
     * @param enumSigMethod EnumGmAlgorithmID
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse doRSAsignatureWithRawPK7(byte[] raw, byte[] cert, EnumGmAlgorithmID enumSigMethod) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        String raw_after_b64_toString = AlderelSecKit.hex2b64(raw);

        String cert_after_b64_toString = AlderelSecKit.hex2b64(cert);

        JSONObject jsonData_gmGeneralSignFunction = new JSONObject();
        // Builds the same request as doRSAsignatureWithRaw, plus the converted cert, under a
        // different type value.
        jsonData_gmGeneralSignFunction.put("type", 614);
        jsonData_gmGeneralSignFunction.put("prikey", UCMKey);
        jsonData_gmGeneralSignFunction.put("deviceID", DeviceID);
        jsonData_gmGeneralSignFunction.put("pin", Pin);
        jsonData_gmGeneralSignFunction.put("raw", raw_after_b64_toString);
        jsonData_gmGeneralSignFunction.put("cert", cert_after_b64_toString);
        jsonData_gmGeneralSignFunction.put("wrapperType", 1);
        jsonData_gmGeneralSignFunction.put("signMethodID", enumSigMethod.getValue());

        String responseData = priScskCCi(jsonData_gmGeneralSignFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if (alderelCryptoDeviceResponse.code != 0) {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        } else {

            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * encode with cert
     *
     * @param raw byte[]
     * @param cert byte[]
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte[] raw, byte[] cert) throws JSONException, ScskResultException {

        //產生Enveloper
        //Return 密文
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // raw 藉由 hex2b64 轉為字串
        String raw_after_b64_toString = AlderelSecKit.hex2b64(raw);

        // cert 藉由 hex2b64 轉為字串
        String cert_after_b64_toString = AlderelSecKit.hex2b64(cert);

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_encodeEnvFunction = new JSONObject();
        // Reads none of the stored fields, sending only cert, raw and wrapperType. It does not
        // depend on setLicenseWithURL or PIN verification.
        jsonData_encodeEnvFunction.put("type", 302);
        jsonData_encodeEnvFunction.put("cert", cert_after_b64_toString);
        jsonData_encodeEnvFunction.put("raw", raw_after_b64_toString);
        jsonData_encodeEnvFunction.put("wrapperType", 1);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_encodeEnvFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else {
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * decode with cipher
     *
     * @param cipher byte[]
     * @param prikey_info String
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte[] cipher, String prikey_info) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //cipher 藉由 hex2b64 轉為字串
        String cipher_after_b64_toString = AlderelSecKit.hex2b64(cipher);

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_decodeEnvelopeFunction = new JSONObject();
        jsonData_decodeEnvelopeFunction.put("type", 603);
        jsonData_decodeEnvelopeFunction.put("deviceID", DeviceID);
        jsonData_decodeEnvelopeFunction.put("pin", Pin);
        jsonData_decodeEnvelopeFunction.put("raw", cipher_after_b64_toString);
        jsonData_decodeEnvelopeFunction.put("prikey", UCMKey);
        // prikey_info is sent as given, without conversion. decodeEnveloperWithCipherPart sends no
        // such member.
        jsonData_decodeEnvelopeFunction.put("prikeyinfo", prikey_info);
        jsonData_decodeEnvelopeFunction.put("url", URL);
        jsonData_decodeEnvelopeFunction.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_decodeEnvelopeFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else {
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }

        return alderelCryptoDeviceResponse;

    }

    /**
     * set policy, returns an empty response
     *
     * @param policy String
     * @return AlderelCryptoDeviceResponse
     */
    @Override
    public AlderelCryptoDeviceResponse setPolicy(String policy) {
        // The policy argument is neither read nor stored.
        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        return alderelCryptoDeviceResponse;
    }

    /**
     * decode with a part of cipher part
     *
     * @param cipher byte[]
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPart(byte[] cipher) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //cipherPart 藉由 hex2b64 轉為字串
        String cipher_after_b64_toString = AlderelSecKit.hex2b64(cipher);

        // 將要交給JNI解析的字串組成json

        JSONObject jsonData_decodeEnvelopeFunction = new JSONObject();
        // Sends the same members as decodeEnveloperWithCipher except prikeyinfo.
        jsonData_decodeEnvelopeFunction.put("type", 610);
        jsonData_decodeEnvelopeFunction.put("deviceID", DeviceID);
        jsonData_decodeEnvelopeFunction.put("pin", Pin);
        jsonData_decodeEnvelopeFunction.put("raw", cipher_after_b64_toString);
        jsonData_decodeEnvelopeFunction.put("prikey", UCMKey);
        jsonData_decodeEnvelopeFunction.put("url", URL);
        jsonData_decodeEnvelopeFunction.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_decodeEnvelopeFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else
        {
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * encrypt prikey
     *
     * @param UCMkey String
     * @param cert String
     * @param deviceID String
     * @param pin String
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    public AlderelCryptoDeviceResponse symEncryptEncPrikeyD1(String UCMkey, String cert ,String deviceID ,String pin) throws JSONException, ScskResultException
    {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        // 將要交給JNI解析的字串組成json

        JSONObject jsonData_SymEncryptEncPrikeyD1 = new JSONObject();
        // deviceID, pin and key come from the arguments rather than the stored fields, but url and
        // devType still come from this object's state. This method is not declared in
        // AlderelCryptoDeviceInterface, so it is reachable only through the class type.
        jsonData_SymEncryptEncPrikeyD1.put("type", 611);
        jsonData_SymEncryptEncPrikeyD1.put("deviceID", deviceID);
        jsonData_SymEncryptEncPrikeyD1.put("pin", pin);
        jsonData_SymEncryptEncPrikeyD1.put("prikey" ,UCMkey);
        // cert is a String here and goes in as given, whereas the byte[] certificates of the other
        // methods pass through hex2b64 first.
        jsonData_SymEncryptEncPrikeyD1.put("cert",cert);
        jsonData_SymEncryptEncPrikeyD1.put("url",URL);
        jsonData_SymEncryptEncPrikeyD1.put("devType",isNotGmSSL);


        //傳給JNI處理
        String responseData = priScskCCi(jsonData_SymEncryptEncPrikeyD1.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else{
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");

        }
        return alderelCryptoDeviceResponse;
    }


    /**
     * decode with cipher
     *
     * @param cipher byte[]
     * @param prikeyInfo String
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse decodeEnveloperWithNational5652(byte[] cipher, String prikeyInfo) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //cipher 藉由 hex2b64 轉為字串
        String cipher_after_b64_toString = AlderelSecKit.hex2b64(cipher);

        // 將要交給JNI解析的字串組成json
        JSONObject jsonData_decodeEnveloperWithNational5652Function = new JSONObject();
        // The request has the same members as decodeEnveloperWithCipher and differs only in its
        // type value.
        jsonData_decodeEnveloperWithNational5652Function.put("type", 612);
        jsonData_decodeEnveloperWithNational5652Function.put("deviceID", DeviceID);
        jsonData_decodeEnveloperWithNational5652Function.put("pin", Pin);
        jsonData_decodeEnveloperWithNational5652Function.put("raw", cipher_after_b64_toString);
        jsonData_decodeEnveloperWithNational5652Function.put("prikey", UCMKey);
        jsonData_decodeEnveloperWithNational5652Function.put("prikeyinfo", prikeyInfo);
        jsonData_decodeEnveloperWithNational5652Function.put("url", URL);
        jsonData_decodeEnveloperWithNational5652Function.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_decodeEnveloperWithNational5652Function.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if( alderelCryptoDeviceResponse.code != 0 )
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else
        {
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;

    }

    /**
     * decode with a part of cipher part
     *
     * @param cipher byte[]
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,ScskResultException
     */
    @Override
    public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPartNational5652(byte[] cipher) throws JSONException, ScskResultException {

        AlderelCryptoDeviceResponse alderelCryptoDeviceResponse = new AlderelCryptoDeviceResponse();

        //cipherPart 藉由 hex2b64 轉為字串
        String cipher_after_b64_toString = AlderelSecKit.hex2b64(cipher);

        // 將要交給JNI解析的字串組成json

        JSONObject jsonData_decodeEnvelopeFunction = new JSONObject();
        // The request has the same members as decodeEnveloperWithCipherPart and differs only in
        // its type value.
        jsonData_decodeEnvelopeFunction.put("type", 703);
        jsonData_decodeEnvelopeFunction.put("deviceID", DeviceID);
        jsonData_decodeEnvelopeFunction.put("pin", Pin);
        jsonData_decodeEnvelopeFunction.put("raw", cipher_after_b64_toString);
        jsonData_decodeEnvelopeFunction.put("prikey", UCMKey);
        jsonData_decodeEnvelopeFunction.put("url", URL);
        jsonData_decodeEnvelopeFunction.put("devType", isNotGmSSL);

        //傳給JNI處理
        String responseData = priScskCCi(jsonData_decodeEnvelopeFunction.toString());
        alderelCryptoDeviceResponse.code = new JSONObject(responseData).getInt("code");

        if(alderelCryptoDeviceResponse.code != 0)
        {
            ScskErrorCase.scskErrorCode(alderelCryptoDeviceResponse.code);
        }else
        {
            //JNI 回傳回來的資料
            alderelCryptoDeviceResponse.data = new JSONObject(responseData).getString("data");
        }

        return alderelCryptoDeviceResponse;
    }

    /**
     * Native bridge for every device request: it takes the serialized JSON request and returns the
     * JSON reply text. It needs its JNI implementation bound at run time, or a call throws
     * UnsatisfiedLinkError.
     */
    private native String priScskCCi(final String jsonStr);

    /**
     * Native call that getUCMVersion uses. It returns an int with no status code.
     */
    private native int priGetSDKVesion();

}

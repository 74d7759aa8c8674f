/*
 * Declares the device operations a caller can use without depending on the implementing class:
 * license setup, policy, key generation, PIN checks, CSR creation, signing, and envelope encoding
 * and decoding. Every method except setPolicy declares JSONException and ScskResultException.
 */
package com.alderel.scsk;

import org.json.JSONException;

public interface AlderelCryptoDeviceInterface {

    /**
     * set server url and cert
     *
     * @param url          String
     * @param licenseInfo  String
     * @param isNotGmssl int
     * @return AlderelCryptoDeviceResponse
     * @throws JSONException,      ScskResultException
     */
    public AlderelCryptoDeviceResponse setLicenseWithURL(String url, String licenseInfo, int isNotGmssl) throws JSONException, ScskResultException;

    /**
     * set policy
     * @param policy String
     * @return AlderelCryptoDeviceResponse
     */
    public AlderelCryptoDeviceResponse setPolicy(String policy);



    /**
     * Two-argument form of license setup. AlderelCryptoDevice fixes devType to 1 for it.
     */
    public AlderelCryptoDeviceResponse setLicenseWithURL(String url, String licenseInfo) throws JSONException, ScskResultException;

    /**
     * Declared with the base response type. AlderelCryptoDevice narrows the return to
     * AlderelCryptoDeviceGenKeyPairResponse, which the language allows only because that class is
     * a subtype, so callers holding the interface see only the base type.
     */
    public AlderelCryptoDeviceResponse genUCMkeyPairWithPin(String pin) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse genRSAkeyPairWithPin(String pin) throws JSONException, ScskResultException;

    /**
     * AlderelCryptoDevice stores ucm and pin for later calls only when the native check returns
     * code 0.
     */
    public AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String ucm, String pin) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String UCMkey, String pin, String newPin) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse genSM2csrWithDN(String DN)throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse genRSAcsrWithDN(String DN, EnumGmAlgorithmID enumSigMethod)throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse doSM2signatureWithRawPk7(byte[] raw, byte[] cert, int flags) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw, EnumGmAlgorithmID enumSigMethod) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse doRSAsignatureWithRawPK7(byte[] raw, byte[] cert, EnumGmAlgorithmID enumSigMethod) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte[] raw, byte[] cert) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte[] cipher, String prikey_info) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPart(byte[] cipher) throws JSONException, ScskResultException;



    /**
     * Same parameters as decodeEnveloperWithCipher. The implementation sends prikey_info through
     * unchanged and the cipher bytes after conversion.
     */
    public AlderelCryptoDeviceResponse decodeEnveloperWithNational5652(byte[] cipher, String prikey_info) throws JSONException, ScskResultException;

    public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPartNational5652(byte[] cipher) throws JSONException, ScskResultException;

}

/*
 * Shared string keys for the bridge between web pages and native code. ACTION_ constants hold
 * action names. JS_PARAM_ constants hold the parameter keys that go with them. NATIVE_PARAM_
 * constants hold the keys used in results. A few constants describe the SDK itself, and several
 * arrays list the field names for device info, user info, biometric init and auth types. Only the
 * string values matter at runtime. Several constants with different names share one value, and
 * renaming a value breaks every page that sends it.
 */
package com.alderel.auth.h5.util;

public class CommonConst {


    /**
     * The action names start here. Each value is the literal text of an action, and it does not
     * always match the constant name.
     */
    public final static String ACTION_GET_CONFIG = "getConfig";
    public final static String ACTION_BACK = "back";
    public final static String ACTION_WX_PAY = "wxPay";
    public final static String ACTION_ALI_PAY = "aliPay";
    public final static String ACTION_ALIPAY_AUTH = "aliPayAuth";
    public final static String ACTION_SCAN = "scan";
    public final static String ACTION_OPEN_PAGE = "openPage";
    public final static String ACTION_OPEN_URL = "openURL";
    public final static String ACTION_CALL_PHONE = "callPhone";
    public final static String ACTION_READ_CERT = "readCert";
    public final static String ACTION_VERIFY_PIN = "verifyPin";
    public final static String ACTION_CLOSE_PAGE = "closePage";
    public final static String ACTION_RESET_PIN = "resetPin";
    public final static String ACTION_CHANGE_PIN = "changePin";
    public final static String ACTION_SIGN = "sign";
    public final static String ACTION_VERIFY_SIGNATURE = "verifySignature";
    public final static String ACTION_ENCODE_ENVELOPER = "encodeEnveloper";
    public final static String ACTION_DECODE_ENVELOPER = "decodeEnveloper";
    public final static String ACTION_LOCAL_MOBILE_AUTH = "localMobileAuth";
    public final static String ACTION_BIOMETRY_TYPE = "biometryType";
    public final static String ACTION_CHECK_BIOMETRY_AUTH = "checkBiometryAuth";
    public final static String ACTION_START_BIOMETRY_AUTH = "startBiometryAuth";
    public final static String ACTION_REGISTER_BIOMETRY_AUTH = "registerBiometryAuth";
    public final static String ACTION_UNREGISTER_BIOMETRY_AUTH = "unregisterBiometryAuth";
    public final static String ACTION_FACE_AUTH = "faceAuth";
    public final static String ACTION_READ_ALL_CERTS = "readAllCerts";
    /**
     * Value "certItem" does not follow the constant name. Search by value when tracing this
     * action.
     */
    public final static String ACTION_GET_CERT_DETAIL = "certItem";
    public final static String ACTION_GET_CERT_EXTENSION = "certExtension";
    public final static String ACTION_DEVICE_INFO = "deviceInfo";
    public final static String ACTION_VERSION = "version";
    public final static String ACTION_SAVE_CERT = "saveCert";
    public final static String ACTION_DELETE_CERT = "deleteCert";
    /**
     * Value "generateP10", not "getP10". The matching payload key is JS_PARAM_P10, with the value
     * "P10".
     */
    public final static String ACTION_GET_P10 = "generateP10";
    /**
     * SET_DATA maps to "saveData" and GET_DATA maps to "readData". Both are named after the wire
     * value rather than the constant.
     */
    public final static String ACTION_SET_DATA = "saveData";
    public final static String ACTION_GET_DATA = "readData";
    public final static String ACTION_CRYPT_AES = "AESCrypt";
    public final static String ACTION_GET_USER_INFO = "getUserInfo";
    public final static String ACTION_AUTH_COMPLETION = "authCompletion";
    public final static String ACTION_SET_STATUS_BAR = "setStatusBarStyle";
    /**
     * Action for pushing environment settings from the page. Its argument keys are not set apart
     * from the other JS_PARAM_ constants.
     */
    public final static String ACTION_SET_ENV_CONFIGURATION ="setEnvConfiguration";

    /**
     * The parameter keys start here. "action", "callback" and "callbackId" name the routing fields
     * of a call, and the keys after them name the payload fields.
     */
    public final static String JS_PARAM_ACTION = "action";
    public final static String JS_PARAM_CALLBACK = "callback";
    public final static String JS_PARAM_CALLBACK_ID = "callbackId";
    public final static String JS_PARAM_PACKAGE = "package";
    public final static String JS_PARAM_URL_STRING = "urlString";
    /**
     * "url" is also the Intent extra key that CaAuthUi uses for the service address, so both carry
     * the same string.
     */
    public final static String JS_PARAM_URL = "url";
    public final static String JS_PARAM_PARTNER_ID = "partnerId";
    public final static String JS_PARAM_PREPAY_ID = "prepayId";
    public final static String JS_PARAM_NONCE_STR = "nonceStr";
    public final static String JS_PARAM_TIMESTAMP = "timeStamp";
    public final static String JS_PARAM_ORDER_STRING = "orderString";
    /**
     * Same value as ACTION_SIGN. The string "sign" serves both as an action name and as a
     * parameter key.
     */
    public final static String JS_PARAM_SIGN = "sign";
    public final static String JS_PARAM_QR_CODE_INFO = "QRContent";
    public final static String JS_PARAM_FACE_ID_TOKEN = "faceIdToken";
    public final static String JS_PARAM_CERT_LIST = "certList";
    public final static String JS_PARAM_COMMON_NAME = "commonName";
    public final static String JS_PARAM_ENCRYPT_CERT = "encryptCert";
    public final static String JS_PARAM_PHONE = "phone";
    public final static String JS_PARAM_IS_COORDINATE_ENCRYPT_KEY = "isCoordinateEncryptKey";
    public final static String JS_PARAM_OPERATION = "operation";
    /**
     * Value "item", with the companion key "itemNo" below. Neither value matches its constant
     * name.
     */
    public final static String JS_PARAM_CERT_DETAIL = "item";
    public final static String JS_PARAM_CERT_EXTENSION = "extension";
    public final static String JS_PARAM_CERT_EXTENSION_OID = "oid";
    public final static String JS_PARAM_PIN = "pin";
    public final static String JS_PARAM_OLD_PIN = "oldPin";
    public final static String JS_PARAM_NEW_PIN = "newPin";
    public final static String JS_PARAM_DIGEST = "digest";
    public final static String JS_PARAM_CIPHER = "cipher";
    public final static String JS_PARAM_MESSAGE = "message";
    /**
     * Same "release" value as NATIVE_PARAM_IS_RELEASE. The key is spelled the same whether it goes
     * in or comes out.
     */
    public final static String JS_PARAM_IS_RELEASE = "release";
    public final static String JS_PARAM_CERT_DETAIL_NO = "itemNo";
    public final static String JS_PARAM_SIGN_CERT = "signCert";
    public final static String JS_PARAM_ENCRYPT_KEY = "encryptKey";
    public final static String JS_PARAM_PRIVATE_KEY = "privateKey";
    public final static String JS_PARAM_ALGID = "algid";
    public final static String JS_PARAM_KEY = "key";
    public final static String JS_PARAM_PARAMS = "params";
    /**
     * Same value as ACTION_VERSION, and DEVICE_INFO_LIST refers to it by name.
     */
    public final static String JS_PARAM_VERSION = "version";
    public final static String JS_PARAM_SHARE = "share";
    /**
     * Same value as the "idNumber" Intent extra in CaAuthUi and the literal in USER_INFO_LIST.
     */
    public final static String JS_PARAM_ID_NUMBER = "idNumber";
    public final static String JS_PARAM_P10 = "P10";
    public final static String JS_PARAM_VALUE = "value";
    public final static String JS_PARAM_PLAIN = "plain";
    public final static String JS_PARAM_NAME = "name";
    public final static String JS_PARAM_CERT_CHAIN = "certChain";
    public final static String JS_PARAM_MSG_WRAPPER = "msgWrapper";
    public final static String JS_PARAM_SIGN_ALG = "signAlg";
    public final static String JS_PARAM_SIGN_HASH = "signHash";
    public final static String JS_PARAM_SIGNATURE = "signature";
    public final static String JS_PARAM_BAR_COLOR = "barColor";
    public final static String JS_PARAM_WIDTH = "width";
    public final static String JS_PARAM_HEIGHT = "height";

    public final static String JS_PARAM_CERT = "cert";


    public final static String JS_PARAM_USER_INFO = "userInfo";
    public final static String JS_PARAM_AUTH_TYPE = "authType";
    public final static String JS_PARAM_NATIVE_STORE_KEY = "nativeStoreKey";
    public final static String JS_PARAM_TRANSACTION_ID = "transactionId";
    public final static String JS_PARAM_ALGORITHM_TYPE = "algorithmType";
    public final static String JS_PARAM_CONTAINER_ID = "containerId";
    /**
     * Matches the boolean "mode" Intent extra that CaAuthUi sends for organization authorization.
     */
    public final static String JS_PARAM_MODE = "mode";
    public final static String JS_PARAM_CONTENT = "content";
    public final static String JS_PARAM_ALGORITHM_ID = "algorithmId";
    public final static String JS_PARAM_DEVICE_ID = "deviceId";
    public final static String JS_PARAM_TOKEN = "token";
    public final static String JS_PARAM_URL_LIST = "urlList";

    /**
     * SDK identity: display name, version string and the fixed OS label, apparently for
     * device-info replies.
     */
    public final static String APP_NAME = "个人多源SDK";
    public final static String APP_VERSION = "1.1.0";
    public final static String OPERATING_SYSTEM = "android";

    /**
     * Seven device-info field names in a fixed order. Only the version entry is tied to its
     * constant, so renaming JS_PARAM_VERSION changes it here too, while the other six stay
     * literal.
     */
    public final static String[] DEVICE_INFO_LIST = {"deviceId", CommonConst.JS_PARAM_VERSION, "appName",
            "os", "osVersion", "model", "brand"};

    /**
     * JS_PARAM_PHONE is referenced, but "name" and "idNumber" are literals that only equal
     * JS_PARAM_NAME and JS_PARAM_ID_NUMBER. Changing those constants will not update this list.
     */
    public final static String[] USER_INFO_LIST = {"name", "idNumber", CommonConst.JS_PARAM_PHONE};

    /**
     * Field names for the biometric init reply.
     */
    public final static String[] IFAA_INIT_LIST = {"touchID", "faceID", "msg"};

    /**
     * The two accepted auth-type values, checked against the "authType" parameter.
     */
    public final static String[] AUTH_TYPE_LIST = {"bank", "mobile"};

    /**
     * Keys for result objects returned to the page: authCode, data, code, msg and state.
     */
    public final static String NATIVE_PARAM_AUTH_CODE = "authCode";
    public final static String NATIVE_PARAM_DATA = "data";
    public final static String NATIVE_PARAM_CODE = "code";
    public final static String NATIVE_PARAM_MSG = "msg";
    public final static String NATIVE_PARAM_STATE = "state";

    public final static String NATIVE_PARAM_IS_RELEASE = "release";

}

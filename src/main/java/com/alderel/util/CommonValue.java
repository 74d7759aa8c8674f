/*
 * Holds the fixed client values and preference keys that are read and written through SpUtil.
 */
package com.alderel.util;

public class CommonValue {
    public static final String CLIENT_TYPE = "sdk";
    public static final String APP_VERSION = "1";
    public static String SP_KEY_IS_COORDINATE_ENCRYPT_KEY = "isCoordinateEncryptKey";
    public static String SP_KEY_IS_RELEASE = "isRelease";
    public static String SP_KEY_CONTAINER_ID = "containerIds";
    /**
     * Keys ending in an underscore are prefixes: SpUtil.initDb appends a container ID to them, so
     * "pin_" plus "c1" gives "pin_c1".
     */
    public static String SP_KEY_PRIVATE_KEY = "privateKey_";
    public static String SP_KEY_SIGN_CERT = "signCert_";
    public static String SP_KEY_ENCRYPT_KEY = "encryptKey_";
    public static String SP_KEY_ENCRYPT_CERT = "encryptCert_";
    public static String SP_KEY_PIN = "pin_";
    public static String SP_KEY_USER_INFO = "userInfo_";
    public static String SP_KEY_LOCAL_DATA = "localData";
    public static String SP_KEY_SP_TO_SQ = "sp2sq";
    public static String SP_KEY_IFAA_URL = "ifaaUrl";
}

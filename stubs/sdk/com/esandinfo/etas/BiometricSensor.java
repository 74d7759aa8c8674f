/*
 * Stand-in (stubs/): the phone's biometric sensor and its secure key store, which the IFAA SDK
 * drives; a device, not rebuilt. Whether a type is enrolled is set by a test's own call. Each
 * registration makes an EC key pair kept on the device; each authentication signs the server's
 * challenge with it.
 */
package com.esandinfo.etas;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.EnumSet;
import java.util.Set;

public final class BiometricSensor {
    private static final Set<IfaaBaseInfo.IFAAAuthTypeEnum> ENROLLED = EnumSet.noneOf(IfaaBaseInfo.IFAAAuthTypeEnum.class);

    private BiometricSensor() {
    }

    /** A test's own call: whether the user has enrolled a finger or a face. */
    public static synchronized void setEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum type, boolean enrolled) {
        if (enrolled) {
            ENROLLED.add(type);
        } else {
            ENROLLED.remove(type);
        }
    }

    static synchronized boolean isEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum type) {
        return ENROLLED.contains(type);
    }

    static SharedPreferences keys(Context context) {
        return context.getSharedPreferences("etas_sensor_keys", Context.MODE_PRIVATE);
    }

    private static String alias(IfaaBaseInfo info) {
        return info.getUserID() + "|" + info.getAuthType().name();
    }

    public static boolean isRegistered(IfaaBaseInfo info) {
        return keys(info.getContext()).contains(alias(info));
    }

    /** Makes and keeps a new key pair; returns the public key, base64 X.509. */
    static String register(IfaaBaseInfo info) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        keys(info.getContext()).edit().putString(alias(info),
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP)).commit();
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Signs the challenge with the registered key; base64 signature. */
    static String sign(IfaaBaseInfo info, String challenge) throws GeneralSecurityException {
        String stored = keys(info.getContext()).getString(alias(info), null);
        if (stored == null) {
            throw new GeneralSecurityException("本地未注册");
        }
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(stored, Base64.NO_WRAP)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(challenge.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static void remove(IfaaBaseInfo info) {
        keys(info.getContext()).edit().remove(alias(info)).commit();
    }
}

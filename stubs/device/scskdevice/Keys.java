/*
 * Stand-in (stubs/): part of the crypto device that replaces the native library scsk_android.
 * Key material: SM2 and RSA key pairs, a private key kept encrypted under the PIN (the "UCM key"
 * string the device hands out), and the digital envelope of this stand-in: a fresh AES key sealed
 * to the recipient's public key (SM2 encryption or RSA-OAEP), the data under AES-GCM. All forms are
 * this stand-in's own: base64 of plain JSON.
 */
package scskdevice;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Keys {
    public static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Keys() {
    }

    public static KeyPair generate(String alg) throws GeneralSecurityException {
        if ("RSA".equals(alg)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
            generator.initialize(2048, RANDOM);
            return generator.generateKeyPair();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    /** The public key of a private key (SM2 or RSA). */
    public static PublicKey publicOf(PrivateKey key) throws GeneralSecurityException {
        if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {
            java.security.interfaces.RSAPrivateCrtKey rsa = (java.security.interfaces.RSAPrivateCrtKey) key;
            return KeyFactory.getInstance("RSA", BC).generatePublic(
                    new java.security.spec.RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
        }
        org.bouncycastle.jce.interfaces.ECPrivateKey ec = (org.bouncycastle.jce.interfaces.ECPrivateKey) key;
        org.bouncycastle.jce.spec.ECParameterSpec spec = ec.getParameters();
        return KeyFactory.getInstance("EC", BC).generatePublic(
                new org.bouncycastle.jce.spec.ECPublicKeySpec(spec.getG().multiply(ec.getD()).normalize(), spec));
    }

    public static String algOf(java.security.Key key) {
        return "RSA".equals(key.getAlgorithm()) ? "RSA" : "SM2";
    }

    public static String signatureAlg(java.security.Key key) {
        return "RSA".equals(algOf(key)) ? "SHA256withRSA" : "SM3withSM2";
    }

    public static PrivateKey privateFromPkcs8(byte[] pkcs8) throws GeneralSecurityException {
        try {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static SecretKeySpec pinKey(String pin, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", BC);
        byte[] key = factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 2000, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] gcm(int mode, SecretKeySpec key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", BC);
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        return cipher.doFinal(data);
    }

    /** The UCM key string: the private key encrypted under the PIN. */
    public static String protect(PrivateKey key, String pin) throws Exception {
        byte[] salt = random(16);
        byte[] iv = random(12);
        byte[] sealed = gcm(Cipher.ENCRYPT_MODE, pinKey(pin, salt), iv, key.getEncoded());
        JSONObject json = new JSONObject().put("alg", algOf(key)).put("salt", b64(salt)).put("iv", b64(iv)).put("key", b64(sealed));
        return b64(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Opens a UCM key string; a wrong PIN fails the AES-GCM tag. */
    public static PrivateKey unprotect(String ucmKey, String pin) throws DeviceException {
        JSONObject json;
        try {
            json = new JSONObject(new String(unb64(ucmKey), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.KEY);
        }
        byte[] pkcs8;
        try {
            pkcs8 = gcm(Cipher.DECRYPT_MODE, pinKey(pin == null ? "" : pin, unb64(json.optString("salt"))),
                    unb64(json.optString("iv")), unb64(json.optString("key")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new DeviceException(DeviceException.PIN);
        }
        try {
            return privateFromPkcs8(pkcs8);
        } catch (GeneralSecurityException e) {
            throw new DeviceException(DeviceException.KEY);
        }
    }

    /** Seals data to a public key: the envelope's bytes. */
    public static byte[] seal(PublicKey recipient, byte[] plain) throws Exception {
        byte[] aes = random(16);
        byte[] iv = random(12);
        byte[] ct = gcm(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"), iv, plain);
        Cipher wrap = "RSA".equals(algOf(recipient)) ? Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", BC)
                : Cipher.getInstance("SM2", BC);
        wrap.init(Cipher.ENCRYPT_MODE, recipient, RANDOM);
        JSONObject json = new JSONObject().put("alg", algOf(recipient)).put("ek", b64(wrap.doFinal(aes)))
                .put("iv", b64(iv)).put("ct", b64(ct));
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Opens an envelope with the recipient's private key. */
    public static byte[] open(PrivateKey recipient, byte[] envelope) throws DeviceException {
        JSONObject json;
        try {
            json = new JSONObject(new String(envelope, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.INPUT);
        }
        try {
            Cipher unwrap = "RSA".equals(algOf(recipient)) ? Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", BC)
                    : Cipher.getInstance("SM2", BC);
            unwrap.init(Cipher.DECRYPT_MODE, recipient);
            byte[] aes = unwrap.doFinal(unb64(json.getString("ek")));
            return gcm(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"), unb64(json.getString("iv")), unb64(json.getString("ct")));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.DECRYPT);
        }
    }

    public static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }
}

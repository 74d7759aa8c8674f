/*
 * Stand-in (stubs/): the crypto device of the native library scsk_android (a device; the library
 * is the maker's and can't be had here). Answers the JSON requests of priScskCCi, by their "type",
 * with {"code":…, "data":…}, doing the real work with BouncyCastle: SM2 (UCM calls) and RSA 2048 key
 * pairs kept encrypted under the PIN, PIN check and change, PKCS#10, raw and PKCS#7 signatures,
 * envelopes and their four decode types, and the coordinate-mode key made from d1.
 */
package scskdevice;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.UUID;

public final class ScskDevice {
    private ScskDevice() {
    }

    public static String answer(int code, String data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A failed request answers its code alone, with no "data". */
    public static String handle(String requestText) {
        try {
            return answer(0, run(new JSONObject(requestText)));
        } catch (DeviceException e) {
            return answer(e.getCode(), null);
        } catch (IllegalArgumentException | JSONException e) {
            return answer(DeviceException.INPUT, null);
        } catch (Exception e) {
            return answer(DeviceException.GENERAL, null);
        }
    }

    private static String run(JSONObject request) throws Exception {
        int type = request.getInt("type");
        String pin = request.optString("pin");
        switch (type) {
            case 600:
                return newKeyPair("SM2", pin);
            case 606:
                return newKeyPair("RSA", pin);
            case 605:
                key(request);
                return "";
            case 609:
                return Keys.protect(key(request), request.optString("newPin"));
            case 602:
            case 608:
                return csr(key(request), request.optString("dn"));
            case 601:
            case 607:
                return sign(key(request), raw(request, "raw"));
            case 613:
            case 614:
                return signPkcs7(key(request), raw(request, "raw"), raw(request, "cert"));
            case 302:
                return Keys.b64(Keys.seal(Certs.publicKey(Certs.parse(raw(request, "cert"))), raw(request, "raw")));
            case 603:
            case 612: {
                PrivateKey encryptionKey = Keys.privateFromPkcs8(Keys.open(key(request), raw(request, "prikeyinfo")));
                return Keys.b64(Keys.open(encryptionKey, raw(request, "raw")));
            }
            case 610:
            case 703:
                return Keys.b64(Keys.open(key(request), raw(request, "raw")));
            case 611:
                return keyFromD1(request.optString("prikey"), request.optString("cert"), pin);
            default:
                throw new DeviceException(DeviceException.GENERAL);
        }
    }

    private static PrivateKey key(JSONObject request) throws DeviceException {
        return Keys.unprotect(request.optString("prikey"), request.optString("pin"));
    }

    private static byte[] raw(JSONObject request, String field) throws DeviceException {
        try {
            return Keys.unb64(request.getString(field));
        } catch (JSONException | IllegalArgumentException e) {
            throw new DeviceException(DeviceException.INPUT);
        }
    }

    private static String newKeyPair(String alg, String pin) throws Exception {
        if (pin.isEmpty()) {
            throw new DeviceException(DeviceException.PIN);
        }
        KeyPair pair = Keys.generate(alg);
        return new JSONObject().put("keypair", Keys.protect(pair.getPrivate(), pin))
                .put("containerID", UUID.randomUUID().toString()).toString();
    }

    /** dn as "/C=CN/CN=name/OU=unit". */
    public static X500Name name(String dn) throws DeviceException {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        for (String part : dn.split("/")) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) {
                continue;
            }
            if (eq <= 0) {
                throw new DeviceException(DeviceException.INPUT);
            }
            builder.addRDN(BCStyle.INSTANCE.attrNameToOID(part.substring(0, eq).trim()), part.substring(eq + 1));
        }
        return builder.build();
    }

    private static String csr(PrivateKey key, String dn) throws Exception {
        java.security.PublicKey publicKey = Keys.publicOf(key);
        ContentSigner signer = new JcaContentSignerBuilder(Keys.signatureAlg(key)).setProvider(Keys.BC).build(key);
        return Keys.b64(new JcaPKCS10CertificationRequestBuilder(name(dn), publicKey).build(signer).getEncoded());
    }

    private static String sign(PrivateKey key, byte[] raw) throws Exception {
        Signature signature = Signature.getInstance(Keys.signatureAlg(key), Keys.BC);
        signature.initSign(key);
        signature.update(raw);
        return Keys.b64(signature.sign());
    }

    private static String signPkcs7(PrivateKey key, byte[] raw, byte[] certDer) throws Exception {
        X509CertificateHolder cert = Certs.parse(certDer);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        ContentSigner signer = new JcaContentSignerBuilder(Keys.signatureAlg(key)).setProvider(Keys.BC).build(key);
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(Keys.BC).build()).build(signer, cert));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        return Keys.b64(generator.generate(new CMSProcessableByteArray(raw), false).getEncoded());
    }

    /** The coordinate-mode encryption key: d1 (base64 PKCS#8) checked against the cert, kept under the PIN. */
    private static String keyFromD1(String d1, String certBase64, String pin) throws Exception {
        PrivateKey key;
        java.security.PublicKey certKey;
        try {
            key = Keys.privateFromPkcs8(Keys.unb64(d1));
            certKey = Certs.publicKey(Certs.parse(Keys.unb64(certBase64)));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            throw new DeviceException(DeviceException.INPUT);
        }
        byte[] probe = UUID.randomUUID().toString().getBytes();
        if (!MessageDigest.isEqual(probe, Keys.open(key, Keys.seal(certKey, probe)))) {
            throw new DeviceException(DeviceException.KEY);
        }
        return Keys.protect(key, pin);
    }

    public static String digest(byte[] raw, int alg) {
        String name = alg == 1 ? "SM3" : alg == 2 ? "SHA-1" : alg == 4 ? "SHA-256" : null;
        if (name == null || raw == null) {
            return answer(DeviceException.INPUT, "");
        }
        try {
            return answer(0, Keys.b64(MessageDigest.getInstance(name, Keys.BC).digest(raw)));
        } catch (Exception e) {
            return answer(DeviceException.GENERAL, "");
        }
    }
}

/*
 * Stand-in (stubs/): the CA that the page's server asks for certificates (a server, not rebuilt).
 * For tests and the example: from a P10 it issues the sign cert; it issues an encryption cert with
 * its private key enveloped for the holder's sign key, and for coordinate mode the envelope that
 * holds {"d1": …}, in the forms the device stand-in reads. One SM2 root signs everything.
 */
package scskdevice;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Date;

public final class CaStandIn {
    /** The extension that the CA writes into each cert it issues: the holder's id as text. */
    public static final String HOLDER_ID_OID = "1.2.156.10260.4.1.1";
    private static final long DAY = 24L * 3600 * 1000;

    private static KeyPair rootKeys;
    private static X509CertificateHolder root;

    private CaStandIn() {
    }

    private static synchronized X509CertificateHolder root() throws Exception {
        if (root == null) {
            rootKeys = Keys.generate("SM2");
            X500Name name = ScskDevice.name("/C=CN/O=Stand-in CA/CN=Stand-in Root");
            root = build(name, SubjectPublicKeyInfo.getInstance(rootKeys.getPublic().getEncoded()), new Date(), true);
        }
        return root;
    }

    private static X509CertificateHolder build(X500Name subject, SubjectPublicKeyInfo key, Date from, boolean ca) throws Exception {
        X500Name issuer = root == null ? subject : root.getSubject();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
                new Date(from.getTime() - DAY), new Date(from.getTime() + 365 * DAY), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca) {
            builder.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(HOLDER_ID_OID), false,
                    new DERUTF8String("holder:" + subject));
        }
        return builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(Keys.BC).build(rootKeys.getPrivate()));
    }

    public static String rootCert() throws Exception {
        return Keys.b64(root().getEncoded());
    }

    /** The sign cert for a P10 (base64 DER), valid from a day ago for a year. */
    public static String issueSignCert(String p10) throws Exception {
        return issue(p10, new Date());
    }

    /** A cert that is already expired, for the chain check's refusal. */
    public static String issueExpiredCert(String p10) throws Exception {
        return issue(p10, new Date(System.currentTimeMillis() - 400 * DAY));
    }

    private static String issue(String p10, Date from) throws Exception {
        root();
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Keys.unb64(p10));
        return Keys.b64(build(request.getSubject(), request.getSubjectPublicKeyInfo(), from, false).getEncoded());
    }

    /**
     * {encryptCert, encryptKey} for the holder of signCert: the key is the encryption private key
     * (PKCS#8) enveloped for the sign cert; in coordinate mode the envelope holds {"d1": base64 PKCS#8}.
     */
    public static String[] issueEncryption(String signCert, boolean coordinate) throws Exception {
        root();
        X509CertificateHolder sign = Certs.parse(Keys.unb64(signCert));
        KeyPair pair = Keys.generate(Keys.algOf(Certs.publicKey(sign)));
        X509CertificateHolder encryption = build(sign.getSubject(), SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()), new Date(), false);
        byte[] secret = coordinate
                ? new JSONObject().put("d1", Keys.b64(pair.getPrivate().getEncoded())).toString().getBytes(StandardCharsets.UTF_8)
                : pair.getPrivate().getEncoded();
        return new String[]{Keys.b64(encryption.getEncoded()), Keys.b64(Keys.seal(Certs.publicKey(sign), secret))};
    }
}

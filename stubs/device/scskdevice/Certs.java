/*
 * Stand-in (stubs/): part of the crypto device that replaces the native library scsk_android.
 * Certificate work: reading a cert's items and extensions, checking a signature against a cert
 * (raw, or PKCS#7 holding its signer) and checking a cert against a chain.
 */
package scskdevice;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class Certs {
    private static final ASN1ObjectIdentifier[] ITEM_ATTRS = {BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.E};

    private Certs() {
    }

    public static X509CertificateHolder parse(byte[] der) throws DeviceException {
        try {
            return new X509CertificateHolder(der);
        } catch (Exception e) {
            throw new DeviceException(DeviceException.CERT);
        }
    }

    public static PublicKey publicKey(X509CertificateHolder cert) throws DeviceException {
        try {
            return new JcaX509CertificateConverter().setProvider(Keys.BC).getCertificate(cert).getPublicKey();
        } catch (Exception e) {
            throw new DeviceException(DeviceException.CERT);
        }
    }

    /** Item 1 is the version field (0-based: "2" for v3), 2 the serial in hex, 3 the signature algorithm. */
    public static String item(byte[] der, int itemNo) throws DeviceException {
        X509CertificateHolder cert = parse(der);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        switch (itemNo) {
            case 1:
                return String.valueOf(cert.getVersionNumber() - 1);
            case 2:
                return cert.getSerialNumber().toString(16).toUpperCase();
            case 3:
                return new DefaultAlgorithmNameFinder().getAlgorithmName(cert.getSignatureAlgorithm());
            case 11:
                return time.format(cert.getNotBefore());
            case 12:
                return time.format(cert.getNotAfter());
            default:
                if (itemNo >= 4 && itemNo <= 10) {
                    return rdn(cert.getIssuer(), ITEM_ATTRS[itemNo - 4]);
                }
                if (itemNo >= 13 && itemNo <= 19) {
                    return rdn(cert.getSubject(), ITEM_ATTRS[itemNo - 13]);
                }
                throw new DeviceException(DeviceException.NOT_FOUND);
        }
    }

    private static String rdn(X500Name name, ASN1ObjectIdentifier attr) {
        RDN[] rdns = name.getRDNs(attr);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** The extension's value: its text when it holds a string, else its DER in hex. */
    public static String extension(byte[] der, String oid) throws DeviceException {
        Extension extension;
        try {
            extension = parse(der).getExtension(new ASN1ObjectIdentifier(oid));
        } catch (IllegalArgumentException e) {
            throw new DeviceException(DeviceException.INPUT);
        }
        if (extension == null) {
            throw new DeviceException(DeviceException.NOT_FOUND);
        }
        byte[] value = extension.getExtnValue().getOctets();
        try {
            ASN1Primitive inner = ASN1Primitive.fromByteArray(value);
            if (inner instanceof ASN1String) {
                return ((ASN1String) inner).getString();
            }
        } catch (Exception e) {
            // not DER inside: give the bytes
        }
        return Hex.toHexString(value);
    }

    /** A raw signature by the cert's key, or PKCS#7 SignedData whose signer is the cert. */
    public static void verifySignature(byte[] certDer, byte[] message, byte[] signature) throws DeviceException {
        X509CertificateHolder cert = parse(certDer);
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(message), signature);
            boolean any = false;
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                if (!signer.getSID().match(cert) || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Keys.BC).build(cert))) {
                    throw new DeviceException(DeviceException.SIGNATURE);
                }
                any = true;
            }
            if (!any) {
                throw new DeviceException(DeviceException.SIGNATURE);
            }
            return;
        } catch (DeviceException e) {
            throw e;
        } catch (Exception notCms) {
            // a raw signature
        }
        try {
            PublicKey key = publicKey(cert);
            Signature verifier = Signature.getInstance(Keys.signatureAlg(key), Keys.BC);
            verifier.initVerify(key);
            verifier.update(message);
            if (verifier.verify(signature)) {
                return;
            }
        } catch (DeviceException e) {
            throw e;
        } catch (Exception e) {
            // malformed signature: refused below
        }
        throw new DeviceException(DeviceException.SIGNATURE);
    }

    /** Checks the cert up to a self-signed cert of the chain: each signature and each validity. */
    public static void verifyChain(byte[] certDer, byte[] chainDer) throws DeviceException {
        List<X509CertificateHolder> chain = new ArrayList<>();
        try {
            for (java.security.cert.Certificate c : java.security.cert.CertificateFactory.getInstance("X.509", Keys.BC)
                    .generateCertificates(new java.io.ByteArrayInputStream(chainDer))) {
                chain.add(new X509CertificateHolder(c.getEncoded()));
            }
        } catch (Exception e) {
            throw new DeviceException(DeviceException.CERT);
        }
        X509CertificateHolder current = parse(certDer);
        Date now = new Date();
        for (int depth = 0; depth <= chain.size(); depth++) {
            if (!current.isValidOn(now)) {
                throw new DeviceException(DeviceException.CERT_CHAIN);
            }
            X509CertificateHolder issuer = null;
            for (X509CertificateHolder candidate : chain) {
                if (candidate.getSubject().equals(current.getIssuer()) && signedBy(current, candidate)) {
                    issuer = candidate;
                }
            }
            if (issuer == null) {
                throw new DeviceException(DeviceException.CERT_CHAIN);
            }
            if (issuer.getSubject().equals(issuer.getIssuer())) {
                if (!issuer.isValidOn(now)) {
                    throw new DeviceException(DeviceException.CERT_CHAIN);
                }
                return;
            }
            current = issuer;
        }
        throw new DeviceException(DeviceException.CERT_CHAIN);
    }

    private static boolean signedBy(X509CertificateHolder cert, X509CertificateHolder issuer) {
        try {
            X509Certificate issuerCert = new JcaX509CertificateConverter().setProvider(Keys.BC).getCertificate(issuer);
            return cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Keys.BC).build(issuerCert));
        } catch (Exception e) {
            return false;
        }
    }
}

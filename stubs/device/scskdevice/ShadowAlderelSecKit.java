/*
 * Stand-in (stubs/): Robolectric shadow of AlderelSecKit's natives from scsk_android (the crypto
 * device). Skips loading the library; digests, cert items and extensions, signature and chain
 * checks and base64 go to this stand-in's own code.
 */
package scskdevice;

import com.alderel.scsk.AlderelSecKit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlderelSecKit.class)
public class ShadowAlderelSecKit {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String priDigestMessage(byte[] rawData, int digestAlg) {
        return ScskDevice.digest(rawData, digestAlg);
    }

    @Implementation
    protected static String priSCSK_C_GetCertInfoWithItemNo(byte[] pbCert, int nItemNo) {
        try {
            return ScskDevice.answer(0, Certs.item(pbCert, nItemNo));
        } catch (DeviceException e) {
            return ScskDevice.answer(e.getCode(), "");
        }
    }

    @Implementation
    protected static String priGetInfoWithCertByOID(byte[] pbCert, String pcOID) {
        try {
            return ScskDevice.answer(0, Certs.extension(pbCert, pcOID));
        } catch (DeviceException e) {
            return ScskDevice.answer(e.getCode(), "");
        }
    }

    /** The verify mode is not used: no CRL or OCSP responder is reachable, so the chain alone decides. */
    @Implementation
    protected static int priSCSK_C_VerifyCertWithCertChain(byte[] pbCert, byte[] pbCertChain, int nVerifyMode) {
        try {
            Certs.verifyChain(pbCert, pbCertChain);
            return 0;
        } catch (DeviceException e) {
            return e.getCode();
        }
    }

    /** The level is not used: the cert's key decides SM3withSM2 or SHA256withRSA. */
    @Implementation
    protected static int priSCSK_C_VerifySignWithCert(byte[] pbCert, byte[] pbOriginalMessage, byte[] pbSign, int nLevel) {
        try {
            Certs.verifySignature(pbCert, pbOriginalMessage, pbSign);
            return 0;
        } catch (DeviceException e) {
            return e.getCode();
        }
    }

    @Implementation
    protected static String priScskCCi(String string) {
        return ScskDevice.handle(string);
    }

    @Implementation
    protected static byte[] prib64tohex(String string) {
        try {
            return Keys.unb64(string);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    @Implementation
    protected static String prihex2b64(byte[] hex) {
        if (hex == null) {
            return ScskDevice.answer(DeviceException.INPUT, "");
        }
        return ScskDevice.answer(0, Keys.b64(hex));
    }
}

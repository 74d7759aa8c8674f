/*
 * Puts a date check in front of the platform's chain verification, for client and server chains
 * alike. Each check rejects bad arguments, then tests every certificate's validity window, then
 * passes the same chain and authType to a default X509TrustManager from defaultTrustManager. Every
 * rejection comes out as a CertificateException. The constructor is package-private, so only code
 * in com.alderel.caauth creates instances.
 */
package com.alderel.caauth;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks the validity period of each certificate in the chain, then verifies the chain with the platform's default trust manager.
public class ValidityCheckingTrustManager implements X509TrustManager {
    ValidityCheckingTrustManager() {
    }

    /**
     * Builds a new factory on every call. Initializing with a null KeyStore selects the platform's
     * default trusted roots.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager in the factory's list is used, and any later ones are
            // skipped.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory failures, such as an unknown algorithm or a failing init, are rethrown as
            // CertificateException, so callers see one exception type.
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("No default X509TrustManager available.");
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain, or a null or empty authType, is rejected before any certificate
        // is examined.
        if (chain != null && chain.length != 0) {
            if (authType != null && authType.length() != 0) {

                // Holds only the first date failure, since the exception leaves the loop at the
                // certificate that failed.
                Exception failure = null;

                try {
                    // Every certificate in the chain must be valid at the current time, not just
                    // the leaf. An expired or not-yet-valid certificate, or a null entry, ends the
                    // check.
                    for (X509Certificate cert : chain) {
                        cert.checkValidity();
                    }
                } catch (Exception e) {
                    failure = e;
                }

                // The original exception is kept as the cause, so callers can still tell expiry
                // from not-yet-valid.
                if (failure != null) {
                    throw new CertificateException(failure);
                }

                // Runs only after all validity checks pass, so a date failure is always reported
                // ahead of a path failure.
                defaultTrustManager().checkClientTrusted(chain, authType);
            } else {
                throw new CertificateException("Authentication type is invalid.");
            }
        } else {
            throw new CertificateException("Certificate chain is invalid.");
        }

    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Same order as the client check: argument checks, then validity dates, then verification
        // by the default manager.
        if (chain != null && chain.length != 0) {
            if (authType != null && authType.length() != 0) {

                Exception failure = null;

                try {
                    // Example: the chain [valid leaf, expired intermediate] fails at the
                    // intermediate, so later certificates are never tested and the default manager
                    // is never asked.
                    for (X509Certificate cert : chain) {
                        cert.checkValidity();
                    }
                } catch (Exception e) {
                    failure = e;
                }

                if (failure != null) {
                    throw new CertificateException(failure);
                }

                defaultTrustManager().checkServerTrusted(chain, authType);
            } else {
                throw new CertificateException("Authentication type is invalid.");
            }
        } else {
            throw new CertificateException("Certificate chain is invalid.");
        }

    }

    /**
     * Returns a new empty array on each call, so no issuer list is offered.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}

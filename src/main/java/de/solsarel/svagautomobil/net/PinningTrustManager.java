/*
 * Accepts a server certificate chain only when some certificate in it has a SHA-1 digest of its
 * encoded form equal to the stored pin, walking the chain from index 0 toward the end. The
 * constructor turns the first fingerprint string into pin bytes once. checkServerTrusted checks
 * each certificate it passes before a match for its validity dates and for being issued and signed
 * by the next one, failing with CertificateException at the first broken step. Client certificates
 * are always refused.
 */
package de.solsarel.svagautomobil.net;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {
    /**
     * Each entry writes its bytes as hex pairs separated by spaces; only index 0 becomes the pin.
     */
    private String[] knownFingerprints = {"04 79 6A F5 7A 9A 7E 38 DE EF 4D DB 06 5E 3A CA E0 C4 33 26"};
    private byte[] pin;

    public PinningTrustManager() {
        // Spaces are removed so hexStringToByteArray sees only pairs of hex digits.
        this.pin = hexStringToByteArray(this.knownFingerprints[0].replace(" ", ""));
    }

    /**
     * Hashes the encoding from getEncoded with SHA-1 and compares every byte with the pin; a
     * missing SHA1 algorithm is rethrown as CertificateException so callers handle one exception
     * type.
     */
    private boolean isValidPin(X509Certificate certificate) throws CertificateException {
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA1");
            digester.update(certificate.getEncoded());
            return Arrays.equals(this.pin, digester.digest());
        } catch (NoSuchAlgorithmException cause) {
            throw new CertificateException(cause);
        }
    }

    /**
     * The issuer name of certificate must equal the subject name of issuer before the signature is
     * checked with the issuer's public key; signature errors are wrapped in CertificateException.
     */
    private void verifyIssuedBy(X509Certificate certificate, X509Certificate issuer) throws CertificateException {
        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            throw new CertificateException("Certificate Chain is not in order!");
        }
        try {
            certificate.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException cause) {
            throw new CertificateException(cause);
        }
    }

    /**
     * Reads two characters per byte, high digit first, e.g. "4F" gives (4 << 4) + 15 = 79; the
     * input must hold an even number of hex digits.
     */
    private byte[] hexStringToByteArray(String str) {
        byte[] array = new byte[(str.length() / 2)];
        for (int i = 0; i < str.length(); i += 2) {
            array[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return array;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates not supported!");
    }

    /**
     * A null chain, or one where no certificate matches the pin, ends in the exception after the
     * loop.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain != null) {
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                // A match returns at once, so certificates later in the chain are not examined.
                if (isValidPin(cert)) {
                    return;
                }
                cert.checkValidity();
                // The last certificate has no successor, so only its dates are checked.
                if (i + 1 < chain.length) {
                    verifyIssuedBy(cert, chain[i + 1]);
                }
            }
        }
        throw new CertificateException("No valid Pins found in Certificate Chain!");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}

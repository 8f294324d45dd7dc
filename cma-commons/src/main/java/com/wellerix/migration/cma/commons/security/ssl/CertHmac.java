package com.wellerix.migration.cma.commons.security.ssl;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 tag of a certificate's DER bytes keyed with a shared secret, so that a receiver holding
 * the same secret can check that a certificate handed to it is the one the sender meant.
 */
public final class CertHmac {

    private static final String ALGORITHM = "HmacSHA256";

    private CertHmac() {
    }

    /**
     * @param certDer the DER encoding of the certificate
     * @param secret  the shared secret (its UTF-8 bytes are the key)
     * @return the Base64 encoded HMAC-SHA256 of the DER bytes
     */
    public static String compute(byte[] certDer, String secret) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(hmac(certDer, secret));
    }

    /**
     * @return true when the Base64 value equals the HMAC-SHA256 of the DER bytes under the secret
     */
    public static boolean verify(byte[] certDer, String secret, String expectedBase64) throws GeneralSecurityException {
        byte[] expected;
        try {
            expected = Base64.getDecoder().decode(expectedBase64.trim());
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Compared in constant time so the check leaks nothing about how many bytes matched.
        return MessageDigest.isEqual(hmac(certDer, secret), expected);
    }

    private static byte[] hmac(byte[] certDer, String secret) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        return mac.doFinal(certDer);
    }
}

// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.client;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request: HMAC-SHA256 over "POST\n&lt;path&gt;\n&lt;date&gt;" with the private key. The
 * stand-in server checks the same signature for access keys it knows.
 */
public final class CdpRequestSigner {

    public static final String ACCESS_KEY_HEADER = "x-cdp-access-key-id";
    public static final String DATE_HEADER = "x-cdp-date";
    public static final String SIGNATURE_HEADER = "x-cdp-signature";

    private CdpRequestSigner() {
    }

    public static String sign(String privateKey, String path, String date) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(("POST\n" + path + "\n" + date).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}

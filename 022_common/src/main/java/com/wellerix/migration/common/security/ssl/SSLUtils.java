package com.wellerix.migration.common.security.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Helpers for the self-signed certificate and keystore generators.
 */
public class SSLUtils {

    /**
     * A subject holding only the common name, for example "CN=host1.example.com".
     */
    public static X500Name createSimpleSubject(String commonName) {
        return new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, commonName)
                .build();
    }

    public static KeyPair getKeyPair(String algorithm, int keySize) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
        keyPairGenerator.initialize(keySize);
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Creates an empty keystore of the given type holding the private key and its certificate
     * under the alias, protected by the password.
     */
    public static KeyStore createKeyStore(String type, X509Certificate certificate, KeyPair keyPair,
                                          String password, String alias)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(type);
        keyStore.load(null, null);
        keyStore.setKeyEntry(alias, keyPair.getPrivate(), password.toCharArray(),
                new Certificate[]{certificate});
        return keyStore;
    }
}

package com.wellerix.migration.common.security.ssl;

import com.wellerix.migration.cma.commons.security.ssl.CreateKeyStoreException;
import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * This class is used to create self-signed keystores.
 */
public class SelfSignedKeystoreGenerator {

    /**
     * This variable is holding an instance of a helper class to generate self-signed certificate.
     */
    SelfSignedCertGenerator selfSignedCertGenerator = new SelfSignedCertGenerator();

    /**
     * This method is used to create self-signed Keystore based on the provided <b>Host</b>, <b>Password</b> and <b>Validity Days</b>
     *
     * @param commonName         is the hostname.
     * @param password           is the password of the keystore.
     * @param days               is validity number of days for the keystore.
     * @return                   a keyStore object representing self-signed certificate
     */
    public KeyStore generateKeyStore(String commonName, String password, int days) {
        return generateKeyStore(SSLUtils.createSimpleSubject(commonName), password, days);
    }

    /**
     * This method is used to create self-signed Keystore based on the provided <b>subject</b>, <b>password</b> and <b>days</b>
     *
     * @param subject            the certificate subject.
     * @param keyPassword        is the password of the keystore.
     * @param days               is validity number of days for the keystore.
     * @return                   a keyStore object representing self-signed certificate
     */
    public KeyStore generateKeyStore(X500Name subject, String keyPassword, int days) {
        try {
            // The pair is made here, not inside the certificate generator, because its private key
            // has to be stored in the keystore with the certificate.
            KeyPair     keyPair   = SSLUtils.getKeyPair("RSA", 4096);
            X509Certificate x509Cert = selfSignedCertGenerator.generateCert(subject, days, keyPair);

            // Stored as PKCS12 under the fixed alias "alias", so readers must look the entry up by
            // that name.
            return SSLUtils.createKeyStore("PKCS12", x509Cert, keyPair, keyPassword, "alias");
        } catch (Exception e) {
            // Every failure, checked or unchecked, surfaces as CreateKeyStoreException.
            throw new CreateKeyStoreException("An error occurred while generating the keystore with self signed certificate", e);
        }
    }
}

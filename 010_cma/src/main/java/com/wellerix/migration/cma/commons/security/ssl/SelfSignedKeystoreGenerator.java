package com.wellerix.migration.cma.commons.security.ssl;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Generate a keystore with self signed certificate using bouncycastle.
 */
public class SelfSignedKeystoreGenerator {


    SelfSignedCertGenerator selfSignedCertGenerator = new SelfSignedCertGenerator();

    /**
     * Generates a KeyStore in PKCS12 format which contains a certificate as its single entry.
     * The certificate is generated with the given commonName for the specified number of days and sets it
     * to be CA with SHA256 signature.
     *
     * @param commonName Common name for subject DN  and issuer DN
     * @param password   Password passed on for the PKCS12 KeyStore entry
     * @param days       Certificate validity
     * @throws CreateKeyStoreException if there is error creating the keystore
     * @return a keystore with the self signed certificate
     */
    public KeyStore generateKeyStore(String commonName, String password, int days) {
        X500Name subjectDN = SSLUtils.createSimpleSubject(commonName);
        return generateKeyStore(subjectDN, password, days);
    }

    /**
     * Generates a KeyStore in PKCS12 format with a self signed certificate with the given subject DN,
     * for the specified number of days and a default key length of 4096, stored under the alias "alias".
     * The certificate will be a CA and with SHA256 signature.
     *
     * @param subjectDN  Subject DN and issuer DN
     * @param keyPassword   Password passed on for the PKCS12 KeyStore entry
     * @param days       Certificate validity
     * @throws CreateKeyStoreException if there is error creating the keystore
     * @return a keystore with a self signed certificate
     */
    public KeyStore generateKeyStore(X500Name subjectDN, String keyPassword, int days) {
        try {
            // The key pair is made here rather than inside the certificate generator because the
            // keystore entry needs the private key alongside the certificate.
            KeyPair keyPair = SSLUtils.getKeyPair("RSA", 4096);
            X509Certificate x509Cert = selfSignedCertGenerator.generateCert(subjectDN, days, keyPair);
            // The entry always sits under the fixed alias "alias", so anyone reading the keystore
            // must look it up by that name.
            return SSLUtils.createKeyStore("PKCS12", x509Cert, keyPair, keyPassword, "alias");

        } catch (Exception e) {
            // Any failure, including certificate errors, becomes CreateKeyStoreException, which
            // must be unchecked since this method declares none.
            throw new CreateKeyStoreException("An error occurred while generating the keystore with self signed certificate", e);

        }
    }
}

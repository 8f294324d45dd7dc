package com.wellerix.migration.cma.commons.security.ssl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Generates a self signed certificate using bouncycastle
 */
public class SelfSignedCertGenerator {

    /**
     * Generates a self signed certificate with the given commonName for the specified number of days and sets it
     * to be CA with SHA256 signature
     *
     * @param commonName
     * @param days
     * @return a X509 certificate
     */
    public X509Certificate generateCert(String commonName, int days) {
        X500Name subjectDN = SSLUtils.createSimpleSubject(commonName);
        return generateCert(subjectDN, days);
    }

    /**
     * Generates a self signed certificate with the given subject DN, for the specified number of days, a default key
     * length of 4096 and sets it to be CA with SHA256 signature
     *
     * @param subjectDN  the subject and issuer DN
     * @param days       the number of days for the certificate to be valid
     * @throws CertException if an error occurs during certificate generation
     * @return a self signed certificate
     */
    public X509Certificate generateCert(X500Name subjectDN, int days) {
        try {
            // A fresh 4096-bit RSA key pair is made on each call and is not returned, so only the
            // certificate survives. Callers that need the private key use the overload that takes
            // a KeyPair.
            KeyPair keyPair = SSLUtils.getKeyPair("RSA", 4096);
            return generateCert(subjectDN, days, keyPair);
        } catch (Exception e) {
            // Every failure, checked or not, is rethrown as CertException. This method declares no
            // checked exception, so callers are never forced to catch one.
            throw new CertException("An error occurred while generating the self signed certificate", e);
        }
    }

    /**
     * Generates a self signed certificate with the given subject
     * DN and keypair, for the specified number of days and sets it to be CA
     * with SHA256 signature
     *
     * @param subjectDN  the subject and issuer DN
     * @param days       the number of days for the certificate to be valid
     * @param keyPair KeyPair associated with the certificate
     * @throws Exception when an error occurs during certificate generation
     * @return a self signed certificate
     */
    public X509Certificate generateCert(final X500Name subjectDN, final int days, final KeyPair keyPair) throws Exception {
        // Issuer and subject are both subjectDN, and the same key pair's private key signs, which
        // is what makes the certificate self signed. The key pair must be RSA to suit
        // SHA256WithRSA, or building the signer throws.
        return getSelfSignedCert(subjectDN, days, keyPair, "SHA256WithRSA");
    }

    /**
     * Generates a non-CA leaf certificate with the given subject DN and keypair, signed with SHA256 by the given
     * CA keypair under the given issuer DN, for the specified number of days
     *
     * @param leafSubjectDN  the subject DN for the generated certificate
     * @param days  the number of days for the certificate to be valid
     * @param leafKeyPair       KeyPair of the leaf certificate
     * @param issuerDN the issuer DN for the generated certificate
     * @param caKeyPair      KeyPair of the CA certificate which is used for signing the generated certificate
     * @throws Exception when an error occurs during certificate generation
     * @return a signed certificate
     */
    public X509Certificate generateSignedCert(final X500Name leafSubjectDN, final int days, final KeyPair leafKeyPair,
                                              final X500Name issuerDN, final KeyPair caKeyPair) throws Exception {
        //Get Dates
        Instant now = Instant.now();
        // The issuer side comes only from issuerDN and caKeyPair. caKeyPair must be RSA for
        // SHA256WithRSA, and issuerDN should equal the CA certificate's subject for a verifier to
        // link the leaf to that CA.
        java.util.Date notBefore = Date.from(now);
        // Validity is counted in exact 24 hour blocks from now, so days = 365 ends 8760 hours
        // later, and days = 0 gives a certificate whose end equals its start. The serial below
        // reuses the same instant in epoch milliseconds.
        java.util.Date notAfter = Date.from(now.plus(Duration.ofDays(days)));

        // Add Serial Number
        final BigInteger sn = BigInteger.valueOf(now.toEpochMilli());

        // Create Subject Public Key Info
        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(leafKeyPair.getPublic().getEncoded());

        //  X509 Certificate Builder
        final X509v3CertificateBuilder certificateBuilder = new X509v3CertificateBuilder(
                issuerDN, // Issuer DN in certificate
                sn,       // Serial Number of Certificate
                notBefore, // Start of Validity
                notAfter,  // End of Validity
                leafSubjectDN, // Subject DN
                publicKeyInfo);  // Public Key

        //Add Extensions
        certificateBuilder.addExtension(Extension.basicConstraints, true,
                        new BasicConstraints(false))
                .addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyId(leafKeyPair.getPublic()));

        // Content Signer
        final ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256WithRSA")
                .build(caKeyPair.getPrivate());

        // Create a certificate holder and convert it to X509Certificate
        return new JcaX509CertificateConverter().getCertificate(certificateBuilder.build(contentSigner));
    }


    /**
     * Creates a self signed certificate with the given subject
     * DN, keyPair and signing algorithm, for the specified number of days and sets it as a CA
     *
     * @param subjectDN  the Subject DN for the generated certificate
     * @param days  the number of days for the certificate to be valid
     * @param keyPair KeyPair of the certificate which is used for signing the generated certificate
     * @param sigAlgName the signature algorithm
     * @throws Exception when an error occurs during certificate generation
     * @return a self signed certificate
     */
    private X509Certificate getSelfSignedCert(final X500Name subjectDN, final int days, final KeyPair keyPair,
                                              final String sigAlgName) throws Exception {
        //Get Dates
        Instant now = Instant.now();
        // Dates and serial follow the same rules as in generateSignedCert, so a CA certificate
        // also lasts days times 24 hours from the moment of the call.
        java.util.Date notBefore = Date.from(now);
        java.util.Date notAfter = Date.from(now.plus(Duration.ofDays(days)));

        // Add Serial Number
        final BigInteger sn = BigInteger.valueOf(now.toEpochMilli());

        // Create Subject Public Key Info
        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

        // X509 Certificate Builder
        final X509v3CertificateBuilder certificateBuilder = new X509v3CertificateBuilder(
                subjectDN, // Issuer DN in certificate
                sn,       // Serial Number of Certificate
                notBefore, // Start of Validity
                notAfter,  // End of Validity
                subjectDN, // Subject DN
                publicKeyInfo);  // Public Key

        //Add Extensions
        certificateBuilder.addExtension(
                Extension.basicConstraints,
                true,
                new BasicConstraints(true)) // True for CA certificate
                .addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyId(keyPair.getPublic()));

        // Content Signer
        final ContentSigner contentSigner = new JcaContentSignerBuilder(sigAlgName).build(keyPair.getPrivate());

        // Create a certificate holder and convert it to X509Certificate
       return new JcaX509CertificateConverter().getCertificate(certificateBuilder.build(contentSigner));
    }

    /**
     * Creates a hash of the public key which can be used for identifying a certificate
     *
     * @param publicKey the public key which is utilised for generating the hash
     * @throws NoSuchAlgorithmException is thrown if the digest algorithm is unavailable
     * @return the hash which identifies the given public key
     */
    private SubjectKeyIdentifier createSubjectKeyId(PublicKey publicKey) throws NoSuchAlgorithmException {

        // The key is re-read from its encoded form, so the identifier is a digest of the key alone
        // and the same key always yields the same identifier.
        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());

        // A NoSuchAlgorithmException from the digest lookup propagates to the certificate methods,
        // which pass it on.
        return new JcaX509ExtensionUtils().createSubjectKeyIdentifier(spki);
    }
}

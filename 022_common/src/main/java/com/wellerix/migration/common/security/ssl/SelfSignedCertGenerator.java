/*
 * Builds self-signed X.509 certificates with Bouncy Castle. The public overloads narrow from a
 * common name, to a subject plus a key pair requested from SSLUtils for RSA with size 4096, to a
 * caller-supplied pair. All of them reach one private builder that signs with SHA256WithRSA, uses
 * the subject as the issuer and marks the certificate as a CA.
 */
package com.wellerix.migration.common.security.ssl;

import com.wellerix.migration.cma.commons.security.ssl.CertException;
import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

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

public class SelfSignedCertGenerator {

    public X509Certificate generateCert(String commonName, int days) {
        return generateCert(SSLUtils.createSimpleSubject(commonName), days);
    }

    /**
     * Checked failures from key generation or signing are rethrown here as CertException, whereas
     * the key-pair overload lets them propagate.
     */
    public X509Certificate generateCert(X500Name subject, int days) {
        try {
            KeyPair keyPair = SSLUtils.getKeyPair("RSA", 4096);
            return generateCert(subject, days, keyPair);
        } catch (Exception e) {
            throw new CertException("An error occurred while generating the self signed certificate", e);
        }
    }

    public X509Certificate generateCert(X500Name subject, int days, KeyPair keyPair) throws Exception {
        return getSelfSignedCert(subject, days, keyPair, "SHA256WithRSA");
    }

    /**
     * Creates a self-signed certificate valid for {@code days} number of days.
     *
     * @param keyPair The {@link KeyPair KeyPair} to use.
     * @param signatureAlgorithm The signature algorithm to use.
     *
     * @return The self signed certificate.
     */
    private X509Certificate getSelfSignedCert(X500Name subject, int days, KeyPair keyPair, String signatureAlgorithm)
            throws Exception
    {
        // One instant feeds notBefore, notAfter and the epoch-millisecond serial, so they agree:
        // with days = 30, notAfter is exactly 30 × 24 hours after notBefore, and with days = 0 the
        // two are equal.
        Instant now = Instant.now();
        Date notBefore = Date.from(now);
        Date notAfter = Date.from(now.plus(Duration.ofDays(days)));

        BigInteger sn = BigInteger.valueOf(now.toEpochMilli());

        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(
                keyPair.getPublic().getEncoded());

        // Issuer and subject are the same name. Basic constraints is added as critical with the CA
        // flag set, while the subject key identifier is non-critical.
        X509v3CertificateBuilder certBuilder = new X509v3CertificateBuilder(
                subject,
                sn,
                notBefore,
                notAfter,
                subject,  // Self-signed, so use the same subject
                publicKeyInfo)
                .addExtension(
                        Extension.basicConstraints,
                        true,
                        new BasicConstraints(true)
                )
                .addExtension(
                        Extension.subjectKeyIdentifier,
                        false,
                        createSubjectKeyId(keyPair.getPublic())
                );

        // The private key of the same pair whose public key is embedded above signs the
        // certificate, so the certificate verifies against its own key.
        ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm)
                .build(keyPair.getPrivate());

        // Building with the signer produces a Bouncy Castle certificate holder, which the
        // converter turns into a standard JCA X509Certificate.
        return new JcaX509CertificateConverter()
                .getCertificate(certBuilder.build(contentSigner));
    }


    private SubjectKeyIdentifier createSubjectKeyId(PublicKey publicKey) throws NoSuchAlgorithmException {
        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());

        return new JcaX509ExtensionUtils().createSubjectKeyIdentifier(publicKeyInfo);
    }
}

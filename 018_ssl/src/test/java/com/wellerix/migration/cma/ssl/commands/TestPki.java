package com.wellerix.migration.cma.ssl.commands;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A CA certificate and a leaf certificate signed by it, with the leaf's key, made with Bouncy Castle for the tests.
 */
final class TestPki {

    final KeyPair leafKeys;
    final X509Certificate leaf;
    final X509Certificate ca;

    TestPki() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        leafKeys = generator.generateKeyPair();
        ca = sign(new X500Name("CN=Test CA"), caKeys, new X500Name("CN=Test CA"), caKeys, true);
        leaf = sign(new X500Name("CN=Test CA"), caKeys, new X500Name("CN=leaf.test"), leafKeys, false);
    }

    private static X509Certificate sign(X500Name issuer, KeyPair issuerKeys, X500Name subject, KeyPair subjectKeys,
                                        boolean isCa) throws Exception {
        Instant now = Instant.now();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now.toEpochMilli()),
                Date.from(now), Date.from(now.plus(Duration.ofDays(1))), subject, subjectKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256WithRSA").build(issuerKeys.getPrivate())));
    }

    static String pem(Object... objects) throws IOException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            for (Object object : objects) {
                writer.writeObject(object);
            }
        }
        return out.toString();
    }

    /** @return the leaf key as plain PKCS#8 PEM text */
    String plainKey() throws IOException {
        return pem(new JcaPKCS8Generator(leafKeys.getPrivate(), null));
    }

    /** Writes the leaf key as an encrypted PKCS#8 PEM file. */
    Path writeEncryptedKey(Path file, String passPhrase) throws Exception {
        return Files.writeString(file, pem(new JcaPKCS8Generator(leafKeys.getPrivate(),
                new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_256_CBC)
                        .setProvider(new BouncyCastleProvider())
                        .setPassword(passPhrase.toCharArray()).build())));
    }
}

package com.wellerix.migration.cma.commons.security.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Key, certificate and keystore helpers: PEM reading and writing (PKCS#8 and traditional PKCS#1 forms,
 * plain or encrypted with a pass phrase), key pair generation and keystore creation, loading and writing.
 */
public final class SSLUtils {

    // Cipher for encrypted PEM output, in the PKCS#8 and in the traditional (OpenSSL) form.
    private static final String PEM_CIPHER = "AES-256-CBC";

    // Used only for the pass phrase based ciphers of encrypted PEM keys.
    private static final Provider BC_PROVIDER = new BouncyCastleProvider();

    private SSLUtils() {
    }

    /**
     * @return the distinguished name CN=commonName
     */
    public static X500Name createSimpleSubject(String commonName) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build();
    }

    /**
     * @return a new key pair of the given algorithm (e.g. RSA) and key size in bits
     */
    public static KeyPair getKeyPair(String algorithm, int keySize) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(keySize);
        return generator.generateKeyPair();
    }

    /**
     * Creates an in-memory keystore holding the certificate and the private key of the key pair under the alias.
     */
    public static KeyStore createKeyStore(String type, X509Certificate certificate, KeyPair keyPair,
                                          String keyPassword, String alias) throws GeneralSecurityException, IOException {
        return createKeyStore(type, List.of(certificate), keyPair.getPrivate(), keyPassword, alias);
    }

    /**
     * Creates an in-memory keystore with one key entry under the alias: the private key, protected with the key
     * password, and its certificate chain in the given order (the key's own certificate first).
     */
    public static KeyStore createKeyStore(String type, List<X509Certificate> certificates, PrivateKey privateKey,
                                          String keyPassword, String alias) throws GeneralSecurityException, IOException {
        if (certificates.isEmpty()) {
            throw new CertException("No certificate given for the private key of alias '%s'".formatted(alias));
        }
        KeyStore keyStore = KeyStore.getInstance(type);
        keyStore.load(null, null);
        keyStore.setKeyEntry(alias, privateKey, toChars(keyPassword), certificates.toArray(new Certificate[0]));
        return keyStore;
    }

    /**
     * Writes the keystore to the file, protected with the password.
     */
    public static void writeKeyStore(KeyStore keyStore, String password, String file)
            throws GeneralSecurityException, IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, toChars(password));
        }
    }

    /**
     * Loads a keystore of the given type from the file; a wrong password fails with an IOException.
     */
    public static KeyStore loadKeystore(String type, String file, String password)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, toChars(password));
        }
        return keyStore;
    }

    /**
     * Reads the first private key of a PEM file: PKCS#8 ("PRIVATE KEY", "ENCRYPTED PRIVATE KEY") or traditional
     * ("RSA PRIVATE KEY", "EC PRIVATE KEY", plain or with an OpenSSL DEK-Info header). The pass phrase is used
     * only for an encrypted key.
     *
     * @throws PEMException when the file holds no private key, or an encrypted key without or with a wrong pass phrase
     */
    public static PrivateKey readPrivateKey(File file, String passPhrase) throws IOException {
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            Object object;
            while ((object = parser.readObject()) != null) {
                if (object instanceof PEMKeyPair keyPair) {
                    return converter.getPrivateKey(keyPair.getPrivateKeyInfo());
                }
                if (object instanceof PrivateKeyInfo keyInfo) {
                    return converter.getPrivateKey(keyInfo);
                }
                if (object instanceof PEMEncryptedKeyPair encrypted) {
                    PEMKeyPair keyPair = encrypted.decryptKeyPair(new JcePEMDecryptorProviderBuilder()
                            .setProvider(BC_PROVIDER)
                            .build(requirePassPhrase(passPhrase, file)));
                    return converter.getPrivateKey(keyPair.getPrivateKeyInfo());
                }
                if (object instanceof PKCS8EncryptedPrivateKeyInfo encrypted) {
                    PrivateKeyInfo keyInfo = encrypted.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
                            .setProvider(BC_PROVIDER)
                            .build(requirePassPhrase(passPhrase, file)));
                    return converter.getPrivateKey(keyInfo);
                }
            }
        } catch (org.bouncycastle.openssl.PEMException | OperatorCreationException | PKCSException e) {
            throw new PEMException("Cannot read the private key from %s (wrong pass phrase?)".formatted(file), e);
        }
        throw new PEMException("No private key found in: " + file);
    }

    /**
     * Reads all certificates of a PEM file, in file order; other PEM objects are skipped.
     *
     * @return the certificates, empty when the file holds none
     */
    public static List<X509Certificate> readCertificates(File file) throws IOException, CertificateException {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        List<X509Certificate> certificates = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            Object object;
            while ((object = parser.readObject()) != null) {
                if (object instanceof X509CertificateHolder holder) {
                    certificates.add(converter.getCertificate(holder));
                }
            }
        }
        return certificates;
    }

    /**
     * @return the PEM text of a certificate (or any other object the PEM writer knows), ending with a newline
     */
    public static String convertToPEMFormat(Object object) throws IOException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }

    /**
     * @param passPhrase  pass phrase to encrypt the key with (AES-256-CBC), or null for a plain key
     * @param traditional true for the traditional form ("RSA PRIVATE KEY", PKCS#1 for RSA), false for PKCS#8
     * @return the PEM text of the private key
     */
    public static String convertToPEMFormat(PrivateKey privateKey, String passPhrase, boolean traditional)
            throws IOException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            if (traditional) {
                writer.writeObject(privateKey, passPhrase == null ? null
                        : new JcePEMEncryptorBuilder(PEM_CIPHER).setProvider(BC_PROVIDER).build(passPhrase.toCharArray()));
            } else {
                writer.writeObject(new JcaPKCS8Generator(privateKey, passPhrase == null ? null
                        : new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_256_CBC)
                                .setPRF(JcaPKCS8Generator.PRF_HMACSHA256)
                                .setProvider(BC_PROVIDER)
                                .setPassword(passPhrase.toCharArray())
                                .build()));
            }
        } catch (OperatorCreationException e) {
            throw new PEMException("Cannot encrypt the private key", e);
        }
        return out.toString();
    }

    private static char[] requirePassPhrase(String passPhrase, File file) {
        if (passPhrase == null) {
            throw new PEMException("The private key in %s is encrypted: a pass phrase is needed".formatted(file));
        }
        return passPhrase.toCharArray();
    }

    private static char[] toChars(String password) {
        return password == null ? new char[0] : password.toCharArray();
    }
}

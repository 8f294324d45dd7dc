/*
 * Keeps TLS settings as JSON in a RocksDB column family under one fixed key, creates a self-signed
 * RSA server certificate in a PKCS12 keystore inside the TLS directory, and copies a few settings
 * into settings/tls.properties under the working directory. Whenever preferences are read or
 * saved, the generated flag is recomputed from whether the keystore file exists.
 * generateCertificate builds a key pair, signs a certificate, writes the keystore and then calls
 * savePreferences, which stores the JSON and rewrites the properties file. deleteAllCertificates
 * undoes all three. Spring creates the bean only when hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.TlsPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNamesBuilder;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing TLS/SSL configuration with integrated certificate generation.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class TlsPreferencesService {

    /**
     * Single RocksDB key shared by getPreferences, savePreferences and deleteAllCertificates, so
     * only one preferences record exists at a time.
     */
    private static final String PREFERENCES_KEY = "tls/preferences";
    /**
     * Resolved against the TLS directory; whether this file exists decides the
     * certificateGenerated flag every time preferences are read or saved.
     */
    private static final String SERVER_KEYSTORE = "server-keystore.p12";

    /**
     * When base-dir is unset, this falls back to a "tls" folder under the working directory base.
     */
    @Value("${hms-mirror.tls.base-dir:${hms-mirror.working-directory-base}/tls}")
    private String tlsBaseDir;

    /**
     * tls.properties is resolved against this base, not against tlsBaseDir, so moving the TLS
     * directory does not move the properties file.
     */
    @Value("${hms-mirror.working-directory-base}")
    private String workingDirectoryBase;

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    private final ObjectMapper objectMapper;

    public TlsPreferencesService(
            RocksDB rocksDB,
            @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
    }

    @PostConstruct
    public void init() {
        // Creates the directory up front so a later keystore write has a parent folder; a failure
        // is only logged, and the error then shows up when the keystore is written.
        try {
            Path tlsDir = getTlsDir();
            if (!Files.exists(tlsDir)) {
                Files.createDirectories(tlsDir);
                log.info("Created TLS directory: {}", tlsDir);
            }
        } catch (IOException e) {
            log.error("Failed to create TLS directory", e);
        }
    }

    /**
     * Get the TLS base directory.
     */
    public Path getTlsDir() {
        return Paths.get(tlsBaseDir);
    }

    /**
     * Get the current TLS preferences.
     */
    public Optional<TlsPreferences> getPreferences() throws RepositoryException {
        try {
            // A null result means nothing has been saved yet, which gives an empty Optional rather
            // than an error.
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            if (data != null) {
                // A parse failure on stored JSON is caught below and rethrown as
                // RepositoryException, like a database failure.
                TlsPreferences prefs = objectMapper.readValue(data, TlsPreferences.class);
                // Update status from filesystem
                updateCertificateStatus(prefs);
                return Optional.of(prefs);
            }
            return Optional.empty();
        } catch (Exception e) {
            log.error("Failed to retrieve TLS preferences", e);
            throw new RepositoryException("Failed to retrieve TLS preferences", e);
        }
    }

    /**
     * Save TLS preferences.
     */
    public TlsPreferences savePreferences(TlsPreferences preferences) throws RepositoryException {
        try {
            // Any certificateGenerated value the caller set is overwritten from the filesystem
            // before the JSON is built.
            updateCertificateStatus(preferences);
            String json = objectMapper.writeValueAsString(preferences);
            // The database is written before the properties file, so if writeTlsProperties throws,
            // RocksDB already holds the new value even though the method reports failure.
            rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
            log.info("Saved TLS preferences");

            // Write to properties file
            writeTlsProperties(preferences);

            return preferences;
        } catch (Exception e) {
            log.error("Failed to save TLS preferences", e);
            throw new RepositoryException("Failed to save TLS preferences", e);
        }
    }

    /**
     * Generate a TLS server certificate based on the preferences.
     */
    public TlsPreferences generateCertificate(TlsPreferences preferences) throws RepositoryException {
        try {
            log.info("Generating TLS server certificate...");

            // Generate server key pair
            KeyPair serverKeyPair = generateKeyPair(preferences.getKeySize());

            // Generate server certificate
            X509Certificate serverCert = generateSelfSignedCertificate(
                    serverKeyPair, preferences);

            // Save server keystore
            saveKeystore(
                    getTlsDir().resolve(SERVER_KEYSTORE),
                    "server",
                    serverKeyPair.getPrivate(),
                    new Certificate[]{serverCert},
                    preferences.getKeystorePassword());

            // Update preferences
            preferences.setCertificateGenerated(true);
            // Both timestamps come from separate now() calls, and the certificate's own notAfter
            // was computed earlier from System.currentTimeMillis, so these values can differ from
            // the certificate by a few milliseconds.
            preferences.setCertificateGeneratedAt(LocalDateTime.now());
            preferences.setCertificateExpiresAt(
                    LocalDateTime.now().plusDays(preferences.getValidityDays()));

            // savePreferences resets certificateGenerated from the keystore just written, so it
            // stays true only because saveKeystore succeeded first; any RepositoryException it
            // throws is wrapped again by the catch below.
            savePreferences(preferences);

            log.info("TLS server certificate generated successfully");
            return preferences;

        } catch (Exception e) {
            log.error("Failed to generate TLS certificate", e);
            throw new RepositoryException("Failed to generate TLS certificate: " + e.getMessage(), e);
        }
    }

    /**
     * Check if TLS is configured.
     */
    public boolean isConfigured() {
        try {
            Optional<TlsPreferences> prefs = getPreferences();
            // Missing preferences and a failed read both give false.
            return prefs.map(TlsPreferences::isConfigured).orElse(false);
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * Get paths to generated artifacts.
     */
    public Map<String, String> getArtifactPaths() {
        // Paths are built from configuration alone and are returned whether or not the files
        // exist.
        Map<String, String> paths = new HashMap<>();
        Path tlsDir = getTlsDir();
        paths.put("tlsDir", tlsDir.toString());
        paths.put("serverKeystore", tlsDir.resolve(SERVER_KEYSTORE).toString());
        return paths;
    }

    /**
     * Delete all certificates and configuration.
     */
    public void deleteAllCertificates() throws RepositoryException {
        try {
            // Delete certificate files
            Path tlsDir = getTlsDir();
            if (Files.exists(tlsDir)) {
                try (Stream<Path> walk = Files.walk(tlsDir)) {
                    // Reverse path order visits children before their parents, so files are
                    // removed before the folders that hold them, and the TLS directory itself
                    // comes last.
                    walk.sorted(Comparator.reverseOrder())
                            .forEach(path -> {
                                try {
                                    // A failed delete is logged and the walk continues; a folder
                                    // whose contents could not be removed then fails as well and
                                    // is logged the same way.
                                    Files.delete(path);
                                } catch (IOException e) {
                                    log.warn("Failed to delete: {}", path);
                                }
                            });
                }
                // Recreate directory
                Files.createDirectories(tlsDir);
            }

            // Delete from RocksDB
            rocksDB.delete(preferencesColumnFamily, PREFERENCES_KEY.getBytes());

            // Delete tls.properties
            Path propsPath = Paths.get(workingDirectoryBase, "settings/tls.properties");
            // Same location that writeTlsProperties writes to; a missing file is not an error.
            Files.deleteIfExists(propsPath);

            log.info("Deleted all TLS certificates and configuration");
        } catch (Exception e) {
            log.error("Failed to delete TLS configuration", e);
            throw new RepositoryException("Failed to delete TLS configuration", e);
        }
    }

    // === Private helper methods ===

    private void updateCertificateStatus(TlsPreferences prefs) {
        Path tlsDir = getTlsDir();
        // Only the keystore file is checked; other files in the directory do not affect the flag.
        prefs.setCertificateGenerated(Files.exists(tlsDir.resolve(SERVER_KEYSTORE)));
    }

    private KeyPair generateKeyPair(int keySize) throws NoSuchAlgorithmException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // For key sizes RSA does not support, initialize throws, and generateCertificate reports
        // this as RepositoryException.
        keyGen.initialize(keySize, new SecureRandom());
        return keyGen.generateKeyPair();
    }

    private X509Certificate generateSelfSignedCertificate(
            KeyPair keyPair,
            TlsPreferences prefs) throws Exception {

        X500Name subject = buildX500Name(prefs.getServerCommonName(), prefs);

        // 160 random bits give a non-negative serial of at most 20 bytes.
        BigInteger serial = new BigInteger(160, new SecureRandom());

        Date notBefore = new Date();
        // The cast to long prevents int overflow: 365 days is 365 × 86,400,000 = 31,536,000,000
        // ms, well above the int limit of about 24.8 days.
        Date notAfter = new Date(System.currentTimeMillis() +
                (long) prefs.getValidityDays() * 24 * 60 * 60 * 1000);

        // The same name is passed as issuer and subject, and the certificate is signed with its
        // own key below, so it is self-signed.
        X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
                subject, serial, notBefore, notAfter, subject, keyPair.getPublic());

        // Add extensions
        certBuilder.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
        // Key usage is marked critical and limited to signing and key encipherment, matching a TLS
        // server key rather than a CA.
        certBuilder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        certBuilder.addExtension(Extension.extendedKeyUsage, false,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        certBuilder.addExtension(Extension.subjectKeyIdentifier, false,
                extUtils.createSubjectKeyIdentifier(keyPair.getPublic()));

        // Add Subject Alternative Names
        GeneralNamesBuilder sanBuilder = new GeneralNamesBuilder();

        // Add the main hostname
        sanBuilder.addName(new GeneralName(GeneralName.dNSName, prefs.getServerHostname()));
        sanBuilder.addName(new GeneralName(GeneralName.dNSName, "localhost"));
        sanBuilder.addName(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));

        // Add custom SANs
        if (prefs.getAdditionalSans() != null && !prefs.getAdditionalSans().isEmpty()) {
            for (String san : prefs.getAdditionalSans().split(",")) {
                san = san.trim();
                // Only four dot-separated digit groups count as an IP address; any other form,
                // including IPv6 text, is added as a DNS name.
                if (san.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                    // IP address
                    sanBuilder.addName(new GeneralName(GeneralName.iPAddress, san));
                } else {
                    // DNS name
                    sanBuilder.addName(new GeneralName(GeneralName.dNSName, san));
                }
            }
        }

        certBuilder.addExtension(Extension.subjectAlternativeName, false, sanBuilder.build());

        // The BouncyCastle provider instance is passed directly to the signer and converter, so it
        // does not need to be registered globally.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256WithRSA")
                .setProvider(BC_PROVIDER)
                .build(keyPair.getPrivate());

        X509CertificateHolder certHolder = certBuilder.build(signer);
        return new JcaX509CertificateConverter()
                .setProvider(BC_PROVIDER)
                .getCertificate(certHolder);
    }

    private X500Name buildX500Name(String commonName, TlsPreferences prefs) {
        StringBuilder dn = new StringBuilder();
        // The name is built in the order CN, OU, O, L, ST, C, and null or empty parts are skipped;
        // for example CN "host" with O "Example" gives "CN=host,O=Example".
        dn.append("CN=").append(escapeRdnValue(commonName));

        if (prefs.getOrganizationalUnit() != null && !prefs.getOrganizationalUnit().isEmpty()) {
            dn.append(",OU=").append(escapeRdnValue(prefs.getOrganizationalUnit()));
        }
        if (prefs.getOrganization() != null && !prefs.getOrganization().isEmpty()) {
            dn.append(",O=").append(escapeRdnValue(prefs.getOrganization()));
        }
        if (prefs.getLocality() != null && !prefs.getLocality().isEmpty()) {
            dn.append(",L=").append(escapeRdnValue(prefs.getLocality()));
        }
        if (prefs.getState() != null && !prefs.getState().isEmpty()) {
            dn.append(",ST=").append(escapeRdnValue(prefs.getState()));
        }
        if (prefs.getCountry() != null && !prefs.getCountry().isEmpty()) {
            dn.append(",C=").append(escapeRdnValue(prefs.getCountry()));
        }

        return new X500Name(dn.toString());
    }

    private static String escapeRdnValue(String value) {
        if (value == null) {
            // A null value is passed through as is; in buildX500Name, StringBuilder then appends
            // the text "null".
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Each listed separator or quote character gets a leading backslash so it stays part
            // of the value; for example "a,b" becomes "a\,b" and is not split into two parts.
            if (",+\"\\<>;=".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void saveKeystore(
            Path path,
            String alias,
            PrivateKey privateKey,
            Certificate[] chain,
            String password) throws Exception {

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory keystore, which must happen before entries
        // can be added.
        keyStore.load(null, null);
        // One password protects both the key entry and the keystore file; a null password throws
        // here, and generateCertificate reports it as a failure.
        keyStore.setKeyEntry(alias, privateKey, password.toCharArray(), chain);

        // An existing keystore at this path is overwritten, which replaces any earlier server key.
        try (FileOutputStream fos = new FileOutputStream(path.toFile())) {
            keyStore.store(fos, password.toCharArray());
        }
    }

    private void writeTlsProperties(TlsPreferences prefs) throws IOException {
        Path settingsDir = Paths.get(workingDirectoryBase, "settings");
        if (!Files.exists(settingsDir)) {
            Files.createDirectories(settingsDir);
        }

        Properties props = new Properties();
        Path propsPath = settingsDir.resolve("tls.properties");

        // Load existing if present
        if (Files.exists(propsPath)) {
            // Existing properties are loaded first, so keys other than the four set below are kept
            // when the file is rewritten.
            try (InputStream in = Files.newInputStream(propsPath)) {
                props.load(in);
            }
        }

        // Update properties
        props.setProperty("tls.enabled", String.valueOf(prefs.isEnabled()));
        props.setProperty("tls.server.keystore", getTlsDir().resolve(SERVER_KEYSTORE).toString());
        props.setProperty("tls.server.keystore.password",
                prefs.getKeystorePassword() != null ? prefs.getKeystorePassword() : "");
        // For the same reason, getTlsProtocol must not return null; if it does, setProperty throws
        // and savePreferences fails after the database write.
        props.setProperty("tls.protocol", prefs.getTlsProtocol());

        try (OutputStream out = Files.newOutputStream(propsPath)) {
            // Properties.store writes this comment and a timestamp line at the top of the file,
            // followed by the properties.
            props.store(out, "HMS-Mirror TLS Settings - Generated by application");
        }

        log.info("Wrote TLS properties to: {}", propsPath);
    }

    // BouncyCastle provider instance (needed for certificate generation)
    private static final org.bouncycastle.jce.provider.BouncyCastleProvider BC_PROVIDER =
            new org.bouncycastle.jce.provider.BouncyCastleProvider();
}

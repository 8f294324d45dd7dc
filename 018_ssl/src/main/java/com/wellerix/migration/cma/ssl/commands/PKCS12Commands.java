/*
 * Offers shell commands that build a PKCS12 keystore from a PEM certificate file and a private-key
 * file, and that read the certificate, the certificate chain or the private key back out as PEM.
 * Create and the three exports meet on one alias, DEFAULT_ALIAS unless --name is given. They also
 * share one fallback rule: without --keypass, the key password is the keystore password. Each
 * command runs in a single try block and ends as CreateKeyStoreException on any failure, including
 * the not-found exceptions it throws itself. The resolver maps that exception to its message and
 * exit code 42.
 */
package com.wellerix.migration.cma.ssl.commands;

import com.wellerix.migration.cma.commons.security.ssl.CertException;
import com.wellerix.migration.cma.commons.security.ssl.CreateKeyStoreException;
import com.wellerix.migration.cma.commons.security.ssl.PEMException;
import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.command.CommandHandlingResult;
import org.springframework.shell.command.CommandRegistration;
import org.springframework.shell.command.annotation.Command;
import org.springframework.shell.command.annotation.ExceptionResolver;
import org.springframework.shell.command.annotation.Option;

/**
 * With the class-level prefix, the commands are called as pkcs12 create, pkcs12 export-cert and so
 * on.
 */
@Command(group = "SSL Commands",
        command = "pkcs12",
        description = "Managing pkcs12 keystores")
public class PKCS12Commands {

    private static final Logger LOGGER = LoggerFactory.getLogger(PKCS12Commands.class);

    // Alias of the key entry when --name is not given, so create and the exports agree.
    private static final String DEFAULT_ALIAS = "mykey";

    @Command(
            command = "create",
            description = "Create PKCS12 keystore")
    public void createKeystore(
            @Option(longNames = "cert",
                    required = true)
            String certFile,

            @Option(longNames = "key",
                    required = true)
            String keyFile,

            @Option(longNames = "keypass")
            String keyPassIn,

            @Option(longNames = "name", defaultValue = DEFAULT_ALIAS)
            String alias,

            @Option(longNames = "keystore",
                    required = true)
            String keystoreFile,

            @Option(longNames = "password",
                    required = true)
            String keystorePass) {
        try {
            // Normalizing arguments
            LOGGER.info("Creating PKCS12 keystore from cert {} and key {}", certFile, keyFile);
            // An absent --keypass arrives as null. The fallback lets a keystore built with only
            // --password be read by the exports, which apply the same rule.
            String keyPass = Optional.ofNullable(keyPassIn).orElse(keystorePass);
            // Create keystore and write it
            PrivateKey privateKey = SSLUtils.readPrivateKey(new File(keyFile), keyPass);
            // The whole list read from the file is passed on, not only its first certificate.
            List<X509Certificate> certificates = SSLUtils.readCertificates(new File(certFile));
            KeyStore keyStore = SSLUtils.createKeyStore(
                    "pkcs12",
                    certificates,
                    privateKey,
                    keyPass,
                    alias
            );
            // Apart from serving as the keyPass fallback, the keystore password is used only here,
            // to write the file.
            SSLUtils.writeKeyStore(keyStore, keystorePass, keystoreFile);
            // Log on success
            LOGGER.info("The keystore file: {}!", keystoreFile);
        } catch (Exception e) {
            throw new CreateKeyStoreException("An error occurred while creating the keystore", e);
        }
    }

    @ExceptionResolver({CreateKeyStoreException.class, PEMException.class, CertException.class})
    CommandHandlingResult errorHandler(Exception e) {
        LOGGER.error(e.getMessage(), e);
        return CommandHandlingResult.of(e.getMessage(), 42);
    }

    @Command(
            command = "export-cert",
            description = "Export the cert from the keystore")
    public void exportCert(
            @Option(longNames = "keystore",
                    shortNames = 's',
                    required = true)
            String keystoreFile,

            @Option(longNames = "password",
                    shortNames = 'p',
                    required = true)
            String keystorePass,

            @Option(longNames = "name",
                    shortNames = 'n',
                    defaultValue = DEFAULT_ALIAS)
            String alias,

            @Option(longNames = "out",
                    shortNames = 'o',
                    required = true)
            String outCertFile) {
        try {
            LOGGER.info("Exporting cert from keystore {} ", keystoreFile);
            // Opens the file as type pkcs12 with --password. A wrong password or a missing file
            // fails here and ends in the generic export error.
            KeyStore keyStore = SSLUtils.loadKeystore("pkcs12", keystoreFile, keystorePass);
            Certificate certificate = keyStore.getCertificate(alias);
            // getCertificate returns null for an unknown alias. For a key entry, it returns the
            // first certificate of that entry's chain.
            if (certificate == null) {
                throw new CertException("The Certificate (alias: '%s') not found".formatted(alias));
            }
            String pemString = SSLUtils.convertToPEMFormat(certificate);
            // Writes a single PEM block and replaces any existing file at the path.
            Files.writeString(Paths.get(outCertFile), pemString);
            LOGGER.info("The cert file: {}", outCertFile);
        } catch (Exception e) {
            throw new CreateKeyStoreException("An error occurred while exporting the cert(s) from keystore", e);
        }
    }

    @Command(
            command = "export-cert-chain",
            description = "Export the cert chain from the keystore")
    public void exportCertChain(
            @Option(longNames = "keystore",
                    shortNames = 's',
                    required = true)
            String keystoreFile,

            @Option(longNames = "password",
                    shortNames = 'p',
                    required = true)
            String keystorePass,

            @Option(longNames = "name",
                    shortNames = 'n',
                    defaultValue = DEFAULT_ALIAS)
            String alias,

            @Option(longNames = "out",
                    shortNames = 'o',
                    required = true)
            String outCertFile) {
        try {
            LOGGER.info("Exporting cert-chain from keystore {} ", keystoreFile);
            KeyStore keyStore = SSLUtils.loadKeystore("pkcs12", keystoreFile, keystorePass);
            // The keystore returns null for an unknown alias
            Certificate[] chain = keyStore.getCertificateChain(alias);
            // Wrapping the array as a list lets one emptiness check cover both the null case and a
            // zero-length chain.
            List<Certificate> certificates = chain == null ? List.of() : List.of(chain);
            if (CollectionUtils.isEmpty(certificates)) {
                throw new CertException("The Certificate chain (alias: '%s') not found".formatted(alias));
            }
            StringBuilder pemChain = new StringBuilder();
            // Blocks are appended in the order the keystore returns them. For a key entry that
            // order starts with the entry's own certificate, so the output file lists the leaf
            // first.
            for (Certificate cert: certificates) {
                pemChain.append(SSLUtils.convertToPEMFormat(cert));
            }
            Files.writeString(Paths.get(outCertFile), pemChain.toString());
            LOGGER.info("The created cert file: {}", outCertFile);
        } catch (Exception e) {
            throw new CreateKeyStoreException("An error occurred while exporting the cert(s) from keystore", e);
        }
    }

    @Command(
            command = "export-key",
            description = "Export the private key from the keystore in PEM format")
    public void exportPrivateKey(
            @Option(longNames = "keystore",
                    shortNames = 's',
                    required = true)
            String keystoreFile,

            @Option(longNames = "password",
                    shortNames = 'p',
                    required = true)
            String keystorePass,

            @Option(longNames = "name",
                    shortNames = 'n',
                    defaultValue = DEFAULT_ALIAS)
            String alias,

            @Option(longNames = "keypass",
                    shortNames = 'k')
            String keyPassIn,

            @Option(longNames = "out",
                    shortNames = 'o',
                    required = true)
            String outKeyFile,

            @Option(longNames = "noenc",
                    defaultValue = "false",
                    arity = CommandRegistration.OptionArity.ZERO)
            boolean noEncryption) {
        try {
            LOGGER.info("Exporting private key from keystore {} ", keystoreFile);
            KeyStore keyStore = SSLUtils.loadKeystore("pkcs12", keystoreFile, keystorePass);
            // Without --keypass the key is read with the keystore password, as in create. The cast
            // fails for an entry that holds a non-private key.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, Optional.ofNullable(keyPassIn).orElse(keystorePass).toCharArray());
            // getKey returns null both for an unknown alias and for an alias that holds only a
            // certificate, so one message covers both cases.
            if (privateKey == null) {
                throw new PEMException("The private key (alias: '%s') does not exist".formatted(alias));
            }

            // Only an explicit --keypass becomes the PEM passphrase; the keystore-password
            // fallback used to unlock the key is not applied here. Without --keypass, null is
            // passed even when --noenc is absent. The false flag selects the same format that rsa
            // writes without --traditional.
            String pemString = SSLUtils.convertToPEMFormat(
                    privateKey,
                    noEncryption ? null : keyPassIn,
                    false
            );
            Files.writeString(Paths.get(outKeyFile), pemString);
            LOGGER.info("The key file: {}", outKeyFile);
        } catch (Exception e) {
            throw new CreateKeyStoreException("An error occurred while exporting the private key from keystore", e);
        }
    }
}

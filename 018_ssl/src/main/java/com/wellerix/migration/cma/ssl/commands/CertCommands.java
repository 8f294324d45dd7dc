/*
 * Offers shell commands that read X.509 certificates from a PEM file through SSLUtils. They either
 * compute or check the HMAC that CertHmac derives from the first certificate's DER encoding, or
 * they write each certificate of the bundle to its own PEM file. The methods share no state, and
 * each one reads its input file anew. Failures leave as CreateKeyStoreException or CertException,
 * which the local resolver turns into the exception's message and exit code 42.
 */
package com.wellerix.migration.cma.ssl.commands;

import com.wellerix.migration.cma.commons.security.ssl.CertException;
import com.wellerix.migration.cma.commons.security.ssl.CertHmac;
import com.wellerix.migration.cma.commons.security.ssl.CreateKeyStoreException;
import com.wellerix.migration.cma.commons.security.ssl.PEMException;
import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.command.CommandHandlingResult;
import org.springframework.shell.command.annotation.Command;
import org.springframework.shell.command.annotation.ExceptionResolver;
import org.springframework.shell.command.annotation.Option;

/**
 * The class-level command value acts as a prefix, so the methods are called as cert hmac-compute,
 * cert hmac-verify and cert split.
 */
@Command(group = "SSL Commands",
        command = "cert",
        description = "Managing certificates")
public class CertCommands {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertCommands.class);

    @Command(
            command = "hmac-compute",
            description = "Print HMAC-SHA256(cert DER bytes, secret) as Base64")
    public String hmacCompute(
            @Option(longNames = "cert", shortNames = 'c', required = true)
            String certFile,

            @Option(longNames = "secret", shortNames = 's', required = true)
            String secret) {
        try {
            // Only the first certificate in the file is hashed, so for a chain bundle the result
            // depends on which entry comes first, and later certificates are ignored.
            List<X509Certificate> certs = SSLUtils.readCertificates(new File(certFile));
            if (certs.isEmpty()) {
                throw new CertException("No certificate found in: " + certFile);
            }
            return CertHmac.compute(certs.get(0).getEncoded(), secret);
        } catch (Exception e) {
            throw new CreateKeyStoreException("Failed to compute HMAC for cert: " + certFile, e);
        }
    }

    @Command(
            command = "hmac-verify",
            description = "Verify HMAC-SHA256(cert DER bytes, secret) matches expected Base64 value")
    public void hmacVerify(
            @Option(longNames = "cert", shortNames = 'c', required = true)
            String certFile,

            @Option(longNames = "secret", shortNames = 's', required = true)
            String secret,

            @Option(longNames = "expected", shortNames = 'e', required = true)
            String expectedBase64) {
        try {
            List<X509Certificate> certs = SSLUtils.readCertificates(new File(certFile));
            if (certs.isEmpty()) {
                throw new CertException("No certificate found in: " + certFile);
            }
            // A mismatch is reported by throwing CertException rather than by a return value, so
            // the command ends with exit code 42 instead of completing normally.
            if (!CertHmac.verify(certs.get(0).getEncoded(), secret, expectedBase64)) {
                throw new CertException("HMAC verification failed — certificate does not match expected value");
            }
            LOGGER.info("HMAC verification passed");
        } catch (CertException e) {
            throw e;
        } catch (Exception e) {
            throw new CreateKeyStoreException("Failed to verify HMAC for cert: " + certFile, e);
        }
    }

    @Command(
            command = "split",
            description = "Split a PEM bundle into individual certificate files named <output-dir>/cert-00.pem, cert-01.pem, ...")
    public String split(
            @Option(longNames = "cert", shortNames = 'c', required = true)
            String certFile,

            @Option(longNames = "out-dir", shortNames = 'o', required = true)
            String outDir
    ) {
        try {
            List<X509Certificate> certs = SSLUtils.readCertificates(new File(certFile));
            if (certs.isEmpty()) {
                throw new CertException("No certificates found in: " + certFile);
            }
            Path dir = Path.of(outDir);
            // Also creates missing parent directories, and does nothing if the directory already
            // exists.
            Files.createDirectories(dir);
            for (int i = 0; i < certs.size(); i++) {
                // The index is zero-padded to at least two digits: index 0 gives cert-00.pem,
                // index 10 gives cert-10.pem and index 100 gives cert-100.pem. Existing files with
                // these names are overwritten.
                Path outFile = dir.resolve("cert-%02d.pem".formatted(i));
                Files.writeString(outFile, SSLUtils.convertToPEMFormat(certs.get(i)));
            }
            return "Split %d certificate(s) into %s".formatted(certs.size(), outDir);
        } catch (CertException e) {
            throw e;
        } catch (Exception e) {
            throw new CreateKeyStoreException("Failed to split certificates from: " + certFile, e);
        }
    }

    @ExceptionResolver({CreateKeyStoreException.class, PEMException.class, CertException.class})
    CommandHandlingResult errorHandler(Exception e) {
        LOGGER.error(e.getMessage(), e);
        return CommandHandlingResult.of(e.getMessage(), 42);
    }

}

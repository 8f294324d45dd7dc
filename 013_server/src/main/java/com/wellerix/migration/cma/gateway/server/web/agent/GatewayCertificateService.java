package com.wellerix.migration.cma.gateway.server.web.agent;

import jakarta.annotation.PostConstruct;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Loads this gateway server's TLS certificate chain from the configured keystore and
 * computes an HMAC-SHA256 over the leaf DER-encoded certificate so agents can verify
 * the certificate before importing it.
 *
 * <p>Configuration is read from the properties
 * {@code cma.server.ssl.key-store}, {@code cma.server.ssl.key-store-password},
 * {@code cma.server.ssl.key-store-type}, {@code cma.server.ssl.key-alias}, and
 * {@code cma.agent.client-secret}.
 */
@Service
class GatewayCertificateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayCertificateService.class);

    private final String keystorePath;
    private final String keystorePassword;
    private final String keystoreType;
    private final String keyAlias;
    private final String agentClientSecret;

    @Getter
    private String certificatePem;
    @Getter
    private String certificateHmac;

    GatewayCertificateService(
            @Value("${cma.server.ssl.key-store:}") String keystorePath,
            @Value("${cma.server.ssl.key-store-password:}") String keystorePassword,
            @Value("${cma.server.ssl.key-store-type:PKCS12}") String keystoreType,
            @Value("${cma.server.ssl.key-alias:cma}") String keyAlias,
            @Value("${cma.agent.client-secret:}") String agentClientSecret) {
        // Removes a leading "file:" so the value opens as a plain filesystem path, e.g.
        // "file:/etc/cma/ks.p12" becomes "/etc/cma/ks.p12".
        this.keystorePath = StringUtils.removeStart(keystorePath, "file:");
        this.keystorePassword = keystorePassword;
        this.keystoreType = keystoreType;
        this.keyAlias = keyAlias;
        this.agentClientSecret = agentClientSecret;
    }

    /**
     * Returns {@code true} when a keystore path, password, and client secret are all
     * configured and the keystore file exists.
     */
    boolean isConfigured() {
        // All four checks must pass; a blank password or client secret disables loading even when
        // the keystore file exists.
        return StringUtils.isNotBlank(keystorePath)
                && StringUtils.isNotBlank(keystorePassword)
                && StringUtils.isNotBlank(agentClientSecret)
                && Files.exists(Path.of(keystorePath));
    }

    @PostConstruct
    void init() {
        if (!isConfigured()) {
            LOGGER.debug("Gateway keystore not configured — gateway certificate will not be included in discovery response");
            return;
        }
        // Any failure, including a wrong password or a non-X.509 entry, only logs a warning;
        // startup continues and both getters return null.
        try {
            loadKeystore();
        } catch (Exception e) {
            // Non-fatal — the discovery response then carries no gateway certificate.
            LOGGER.warn("Failed to load gateway certificate for discovery endpoint: {}", e.getMessage());
        }
    }

    /**
     * Loads the keystore and computes the PEM certificate chain and HMAC.
     * Called on startup.
     *
     * @throws Exception if the keystore is missing, the password is wrong, or no certificate is found
     */
    void loadKeystore() throws Exception {
        // The store type defaults to PKCS12 when the property is unset.
        KeyStore ks = KeyStore.getInstance(keystoreType);
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            ks.load(fis, keystorePassword.toCharArray());
        }

        X509Certificate[] chain = resolveCertificateChain(ks);
        // The PEM carries the whole chain, but the HMAC covers only the leaf DER, which is what
        // agents verify against.
        byte[] leafDer = chain[0].getEncoded();

        this.certificatePem = toChainPem(chain);
        this.certificateHmac = computeHmac(leafDer);

        LOGGER.info("Loaded gateway certificate chain ({} cert(s)) from {} (subject: {})",
                chain.length, keystorePath, chain[0].getSubjectX500Principal());
    }

    /**
     * Lookup order is the configured alias, then "cma", then the first alias listed; with the
     * default alias "cma" the second attempt repeats the first.
     */
    private X509Certificate[] resolveCertificateChain(KeyStore ks) throws Exception {
        // Try configured alias first, then the default "cma" alias
        for (String alias : List.of(keyAlias, "cma")) {
            Certificate[] chain = ks.getCertificateChain(alias);
            if (chain != null && chain.length > 0) {
                return toX509Array(chain);
            }
        }

        // Last resort: the first alias in the keystore, as a chain or a single certificate
        String firstAlias = ks.aliases().hasMoreElements() ? ks.aliases().nextElement() : null;
        // An empty keystore has no first alias and ends at the exception below.
        if (firstAlias != null) {
            Certificate[] chain = ks.getCertificateChain(firstAlias);
            if (chain != null && chain.length > 0) {
                return toX509Array(chain);
            }
            // Entries without a private key have no chain, so the lone certificate is returned
            // instead.
            X509Certificate cert = (X509Certificate) ks.getCertificate(firstAlias);
            if (cert != null) {
                return new X509Certificate[]{cert};
            }
        }

        throw new IllegalStateException(
                "No certificate found in gateway keystore: " + keystorePath);
    }

    private X509Certificate[] toX509Array(Certificate[] chain) {
        X509Certificate[] result = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            // A non-X.509 entry fails this cast with ClassCastException, which init reports as a
            // warning.
            result[i] = (X509Certificate) chain[i];
        }
        return result;
    }

    private String toChainPem(X509Certificate[] chain) throws Exception {
        var sb = new StringBuilder();
        for (X509Certificate cert : chain) {
            // 64-character lines with "\n" separators follow PEM layout; each block ends in a
            // newline so concatenated blocks stay parseable.
            sb.append("-----BEGIN CERTIFICATE-----\n")
              .append(Base64.getMimeEncoder(64, new byte[]{'\n'})
                      .encodeToString(cert.getEncoded()))
              .append("\n-----END CERTIFICATE-----\n");
        }
        return sb.toString();
    }

    private String computeHmac(byte[] certDer) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Agents must hold the same client secret to reproduce this value.
        mac.init(new SecretKeySpec(agentClientSecret.getBytes(), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(certDer));
    }
}

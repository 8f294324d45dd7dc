package com.wellerix.migration.cma.master.core.grpc;

import com.wellerix.migration.cma.commons.security.ssl.CertHmac;

import jakarta.annotation.PostConstruct;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import lombok.Generated;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class GrpcCertificateService {

    @Generated
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcCertificateService.class);

    // Alias used by the gRPC server in the keystore
    private static final String GRPC_ALIAS = "cma-grpc";
    private static final String KEYSTORE_TYPE = "PKCS12";

    private final String keystorePath;
    private final String keystorePassword;
    private final String agentClientSecret;
    // Fallback alias used when the keystore has no cma-grpc alias
    private final String sslKeyAlias;

    @Getter
    private String certificatePem;
    @Getter
    private String certificateHmac;

    public GrpcCertificateService(
            @Value("${grpc.server.security.key-store:}") String keystorePath,
            @Value("${grpc.server.security.key-store-password:}") String keystorePassword,
            @Value("${cma.agent.client-secret:}") String agentClientSecret,
            @Value("${cma.server.ssl.key-alias:cma}") String sslKeyAlias) {
        this.keystorePath = StringUtils.removeStart(keystorePath, "file:");
        this.keystorePassword = keystorePassword;
        this.agentClientSecret = agentClientSecret;
        this.sslKeyAlias = sslKeyAlias;
    }

    /**
     * Returns true if the keystore path and password are both set and the keystore file exists.
     */
    public boolean isConfigured() {
        return StringUtils.isNotBlank(keystorePath)
                && StringUtils.isNotBlank(keystorePassword)
                && Files.exists(Path.of(keystorePath));
    }

    @PostConstruct
    void init() {
        if (!isConfigured()) {
            LOGGER.debug("gRPC internal keystore not configured — certificate endpoint will return 204");
            return;
        }
        try {
            loadKeystore();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize gRPC certificate service", e);
        }
    }

    public void loadKeystore() throws Exception {
        Path ksPath = Path.of(keystorePath);
        if (!Files.exists(ksPath)) {
            throw new IllegalStateException("gRPC keystore not found: " + keystorePath);
        }
        KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
        try (FileInputStream fis = new FileInputStream(ksPath.toFile())) {
            ks.load(fis, keystorePassword.toCharArray());
        }
        X509Certificate[] chain = resolveCertificateChain(ks);
        // Use only the leaf cert for HMAC; the full chain is exported as PEM
        byte[] leafDer = chain[0].getEncoded();
        this.certificatePem = toChainPem(chain);
        this.certificateHmac = computeHmac(leafDer);
        LOGGER.info("Loaded gRPC certificate chain ({} cert(s)) from {} (subject: {})",
                chain.length, keystorePath, chain[0].getSubjectX500Principal());
    }

    private X509Certificate[] resolveCertificateChain(KeyStore ks) throws Exception {
        // Try cma-grpc alias first (dedicated internal cert), then the main SSL key-alias
        for (String alias : List.of(GRPC_ALIAS, sslKeyAlias)) {
            Certificate[] chain = ks.getCertificateChain(alias);
            if (chain != null && chain.length > 0) {
                LOGGER.debug("Using certificate chain ({} cert(s)) with alias '{}' from keystore: {}",
                        chain.length, alias, keystorePath);
                return toX509Array(chain);
            }
        }
        // Fall back to the first alias in the keystore
        String firstAlias = ks.aliases().hasMoreElements() ? ks.aliases().nextElement() : null;
        if (firstAlias != null) {
            Certificate[] chain = ks.getCertificateChain(firstAlias);
            if (chain != null && chain.length > 0) {
                LOGGER.debug("Using certificate chain ({} cert(s)) with first alias '{}' from keystore: {}",
                        chain.length, firstAlias, keystorePath);
                return toX509Array(chain);
            }
            // Single trusted cert entry with no private-key chain — return as single-element array
            X509Certificate cert = (X509Certificate) ks.getCertificate(firstAlias);
            if (cert != null) {
                return new X509Certificate[] {cert};
            }
        }
        throw new IllegalStateException("No certificate found in keystore: " + keystorePath);
    }

    private X509Certificate[] toX509Array(Certificate[] chain) {
        X509Certificate[] result = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            result[i] = (X509Certificate) chain[i];
        }
        return result;
    }

    private String toChainPem(X509Certificate[] chain) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (X509Certificate cert : chain) {
            sb.append(toPem(cert.getEncoded()));
        }
        return sb.toString();
    }

    private String toPem(byte[] derBytes) {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(derBytes)
                + "\n-----END CERTIFICATE-----\n";
    }

    private String computeHmac(byte[] certDer) throws Exception {
        return CertHmac.compute(certDer, agentClientSecret);
    }
}

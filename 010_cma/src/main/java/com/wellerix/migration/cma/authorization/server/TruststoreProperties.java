package com.wellerix.migration.cma.authorization.server;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Configuration properties for the SSL truststore.
 */
@ConfigurationProperties(prefix = "cma.client.ssl")
@Data
public class TruststoreProperties {

    /**
     * Path to the truststore file that contains peer digital certificates.
     */
    private String trustStore;

    /**
     * Password to access the truststore.
     */
    private String trustStorePassword;

    /**
     * Truststore type.
     */
    private String trustStoreType;

    /**
     * TLS Protocol version that will be used to manage the LDAPS connection.
     */
    private String ldapTlsProtocol = "TLS";

}

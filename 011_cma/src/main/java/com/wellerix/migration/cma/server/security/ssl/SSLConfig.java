package com.wellerix.migration.cma.server.security.ssl;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The server's SSL settings as the running server started with them (server.ssl.*), updated in
 * memory when the user stores new ones. changed tells that stored settings wait for a restart.
 */
@Data
@Component
@ConfigurationProperties(prefix = "server.ssl")
public class SSLConfig {
    private boolean enabled;
    private String keyStore;
    private String keyStorePassword;
    private String keyStoreType;
    private String keyAlias;
    private String keyPassword;
    private String certPem;
    private String keyPem;
    private String trustStore;
    private String trustStorePassword;
    private String trustStoreType;
    private boolean changed;
}

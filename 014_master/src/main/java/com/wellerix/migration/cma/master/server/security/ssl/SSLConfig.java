package com.wellerix.migration.cma.master.server.security.ssl;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The SSL settings the server runs with, bound from server.ssl.*. The values are changed in memory
 * once the cma ssl script has applied new settings; changed then tells that a restart is needed
 * for them to take effect.
 */
@Getter
@Setter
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

    /**
     * Not bound from the configuration: set only after a successful update.
     */
    private boolean changed;
}

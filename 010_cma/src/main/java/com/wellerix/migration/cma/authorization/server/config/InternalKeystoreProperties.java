package com.wellerix.migration.cma.authorization.server.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The internal keystore that holds the secrets (client secrets, LDAP bind password, signing key)
 * when no Vault is configured. The password binds from CMA_INTERNAL_KEYSTORE_PASSWORD.
 */
@ConfigurationProperties(prefix = "cma.internal-keystore")
@Data
public class InternalKeystoreProperties {

    private String password;

    /**
     * Keystore file; blank means credentials.p12 in the data directory.
     */
    private String path;

    /**
     * Prefix of the secret paths inside the keystore.
     */
    private String namespace = "cma-auth";
}

/*
 * Builds the VaultProvider bean backed by a local PKCS12 keystore from InternalKeystoreProperties.
 * A blank password throws IllegalStateException, which fails context startup. A blank path falls
 * back to credentials.p12 under the data directory, and the namespace is passed through unchanged.
 */
package com.wellerix.migration.cma.authorization.server.config;

import com.wellerix.migration.cma.commons.security.credentials.InternalKeystoreVaultProvider;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
class InternalKeystoreConfiguration {
    
    private final InternalKeystoreProperties internalKeystoreConfig;
    
    /**
     * Get environment variable
     */
    String getenv(String name) {
        // Returns null when the variable is not defined.
        return System.getenv(name);
    }
    
    /**
     * Internal Keystore VaultProvider: credentials stored in local PKCS12 keystore.
     * Requires a password; the path defaults to credentials.p12 in the data directory.
     */
    @Bean
    VaultProvider internalKeystoreVaultProvider(
            @Value("${cma-auth.data.dir}") String dataDir) {

        String password = internalKeystoreConfig.getPassword();
        
        // isBlank treats null, empty and whitespace-only passwords alike.
        if (StringUtils.isBlank(password)) {
            throw new IllegalStateException(
                "CMA_INTERNAL_KEYSTORE_PASSWORD environment variable must be set when Vault is not configured");
        }
        
        String keystorePath = internalKeystoreConfig.getPath();
        String namespace = internalKeystoreConfig.getNamespace();
        
        if (StringUtils.isBlank(keystorePath)) {
            // For example, dataDir "/var/cma" gives "/var/cma/credentials.p12"; a trailing slash
            // in dataDir produces a double slash.
            keystorePath = dataDir + "/credentials.p12";
        }
        
        return new InternalKeystoreVaultProvider(keystorePath, password, namespace);
    }
}

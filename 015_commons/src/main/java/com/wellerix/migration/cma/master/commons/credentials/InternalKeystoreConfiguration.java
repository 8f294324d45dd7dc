/*
 * Supplies a keystore-backed VaultProvider bean only when no other VaultProvider bean exists,
 * reading the keystore password and data directory from ApplicationProperties.
 */
package com.wellerix.migration.cma.master.commons.credentials;

import com.wellerix.migration.cma.commons.security.credentials.InternalKeystoreVaultProvider;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean(VaultProvider.class)
public class InternalKeystoreConfiguration {

    /**
     * Returns null when the variable is not defined, as System.getenv does.
     */
    String getenv(String variable) {
        return System.getenv(variable);
    }

    @Bean
    VaultProvider internalKeystoreVaultProvider(
        ApplicationProperties applicationProperties,
        @Value("${cma.vault-instance.namespace:${spring.application.name:cma-master}}")  String namespace) {

        final String password = applicationProperties.getInternalKeystore().getPassword();
        // A null, empty or whitespace-only password aborts bean creation, so startup fails rather
        // than running without a keystore.
        if (StringUtils.isBlank(password)) {
            throw new IllegalStateException("CMA_INTERNAL_KEYSTORE_PASSWORD " +
                    "environment variable must be set when Vault is not configured");
        }

        // The keystore location is derived from the configured data directory.
        final String keystorePath = applicationProperties.getInternalKeystore()
                .resolveKeystorePath(applicationProperties.getData().getDir());

        return new InternalKeystoreVaultProvider(keystorePath, password, namespace);
    }
}

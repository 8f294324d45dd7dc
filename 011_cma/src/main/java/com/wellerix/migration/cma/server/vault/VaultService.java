/*
 * Stores, patches, reads and deletes secrets in a Vault KV version 2 engine mounted at "secret".
 * It also reports the Vault connection settings from VaultProperties and the vault binary path
 * from ApplicationProperties. Every secret method passes the caller's path through getSecretPath:
 * a path that starts with "secret/" loses that prefix, and any other path is nested under the
 * application name. Write and patch add the prefix back to the path they return, so that value can
 * be passed to later calls unchanged. The bean exists only under the vault profile.
 */
package com.wellerix.migration.cma.server.vault;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.credentials.VaultProvider;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.vault.config.VaultProperties;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.vault.core.VaultKeyValueOperations;
import org.springframework.vault.core.VaultKeyValueOperationsSupport;
import org.springframework.vault.core.VaultTemplate;
import org.springframework.vault.support.VaultResponse;

@Profile("vault")
@Service
public class VaultService implements VaultProvider, VaultConfigProvider {

    public static final String SECRET_ENGINE = "secret";

    @Value(value = "${spring.application.name}")
    private String applicationName;

    private final VaultTemplate vaultTemplate;

    private final VaultProperties vaultProperties;

    private final ApplicationProperties applicationProperties;

    private static final String SECRET_ENGINE_PREFIX = "secret/";

    public VaultService(
            VaultTemplate vaultTemplate,
            VaultProperties vaultProperties,
            ApplicationProperties applicationProperties) {
        this.vaultTemplate = vaultTemplate;
        this.vaultProperties = vaultProperties;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public String writeSecret(String path, Map<String, Object> secrets) {
        final var operations = getVaultKeyValueOperations();

        final var relativeSecretPath = getSecretPath(path);
        operations.put(relativeSecretPath, secrets);

        // Returning the prefixed path lets it round-trip: with application "app", path "db" is
        // stored at "app/db" and returned as "secret/app/db", which getSecretPath maps back to
        // "app/db".
        return SECRET_ENGINE_PREFIX + relativeSecretPath;
    }

    @Override
    public String patchSecret(String path, Map<String, Object> secrets) {
        final var operations = getVaultKeyValueOperations();

        final var relativeSecretPath = getSecretPath(path);
        // Unlike put in writeSecret, patch merges the given keys into the stored secret instead of
        // replacing all of it.
        operations.patch(relativeSecretPath, secrets);

        return SECRET_ENGINE_PREFIX + relativeSecretPath;
    }

    @NotNull
    private VaultKeyValueOperations getVaultKeyValueOperations() {
        return vaultTemplate.opsForKeyValue(SECRET_ENGINE, VaultKeyValueOperationsSupport.KeyValueBackend.KV_2);
    }

    private String getPathWithApplicationName(String path) {
        return applicationName + "/" + path;
    }

    @Override
    public Map<String, Object> readSecret(String path) {
        final VaultResponse response = getVaultKeyValueOperations().get(getSecretPath(path));
        // A missing secret yields an empty map rather than null, and exists relies on that. An
        // existing secret with no keys also reads as absent.
        if (response == null) {
            return Collections.emptyMap();
        }

        return response.getData();
    }

    @NotNull
    private String getSecretPath(String path) {
        final String secretPath;
        // StringUtils.startsWith treats a null path as not matching, so null takes the else branch
        // and becomes applicationName + "/null".
        if (StringUtils.startsWith(path, SECRET_ENGINE_PREFIX)) {
            secretPath = StringUtils.removeStart(path, SECRET_ENGINE_PREFIX);
        }
        else {
            secretPath = getPathWithApplicationName(path);
        }
        return secretPath;
    }

    @Override
    public void deleteSecret(String path) {
        getVaultKeyValueOperations().delete(getSecretPath(path));
    }

    @Override
    public String getVaultToken() {
        return vaultProperties.getToken();
    }

    @Override
    public String getVaultAddress() {
        return "%s://%s:%d".formatted(vaultProperties.getScheme(), vaultProperties.getHost(), vaultProperties.getPort());
    }

    @Override
    public boolean isSslEnabled() {
        // The match is exact and case-sensitive, so only the lowercase scheme counts as SSL.
        return "https".equals(vaultProperties.getScheme());
    }

    @Override
    public boolean isVaultEnabled() {
        return vaultProperties.isEnabled();
    }

    @Override
    public boolean exists(String path) {
        return !readSecret(path).isEmpty();
    }

    @Override
    public String getSecretEngine() {
        return SECRET_ENGINE;
    }

    @Override
    public String getVaultBin() {
        return applicationProperties.getVault()
                .getBinPath();
    }

}

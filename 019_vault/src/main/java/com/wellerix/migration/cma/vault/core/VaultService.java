/*
 * Reads, writes, patches and deletes key-value secrets in the KV version 2 engine mounted at
 * "secret", and exposes Vault connection details from VaultProperties and a binary path from
 * ApplicationProperties. Every secret method first turns the caller's path into a mount-relative
 * path through getSecretPath: paths that already start with "secret/" lose that prefix, and all
 * others are placed under the configured namespace. writeSecret and patchSecret return the full
 * "secret/..." path, which can be passed back later and resolves to the same location.
 */
package com.wellerix.migration.cma.vault.core;

import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;

import jakarta.annotation.Nonnull;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cloud.vault.config.VaultProperties;
import org.springframework.vault.core.VaultKeyValueOperations;
import org.springframework.vault.core.VaultKeyValueOperationsSupport;
import org.springframework.vault.core.VaultTemplate;
import org.springframework.vault.support.VaultResponse;
import org.springframework.vault.support.VaultTokenRequest;

public class VaultService implements VaultProvider, VaultConfigProvider {
  public final static String SECRET_ENGINE = "secret";
  private final static String SECRET_ENGINE_PREFIX = "secret/";

  private final VaultTemplate vaultTemplate;
  private final VaultProperties vaultProperties;
  private final ApplicationProperties applicationProperties;
  private final String namespace;

  public VaultService(
      VaultTemplate vaultTemplate,
      VaultProperties vaultProperties,
      ApplicationProperties applicationProperties,
      String namespace) {
    this.vaultTemplate = vaultTemplate;
    this.vaultProperties = vaultProperties;
    this.applicationProperties = applicationProperties;
    this.namespace = namespace;
  }

  @Override
  public String writeSecret(String path, Map<String, Object> secrets) {
    VaultKeyValueOperations operations = getVaultKeyValueOperations();
    String relativeSecretPath = getSecretPath(path);
    operations.put(relativeSecretPath, secrets);
    // With namespace "cma/master" and path "db", the relative path is "cma/master/db" and this
    // returns "secret/cma/master/db"; feeding that back to readSecret strips "secret/" and reaches
    // the same entry.
    return SECRET_ENGINE_PREFIX + relativeSecretPath;
  }

  @Override
  public String patchSecret(String path, Map<String, Object> secrets) {
    VaultKeyValueOperations operations = getVaultKeyValueOperations();
    String relativeSecretPath = getSecretPath(path);
    // patch merges the given entries into the stored secret, whereas put in writeSecret replaces
    // all of its entries.
    operations.patch(relativeSecretPath, secrets);
    return SECRET_ENGINE_PREFIX + relativeSecretPath;
  }

  @Override
  public Map<String, Object> readSecret(String path) {
    VaultResponse response = getVaultKeyValueOperations().get(getSecretPath(path));
    // Both a null response and a response without data become an empty map, so callers never
    // receive null.
    if (response != null && response.getData() != null) {
      return response.getData();
    }
    return Collections.emptyMap();
  }

  public void deleteSecret(String path) {
    getVaultKeyValueOperations().delete(getSecretPath(path));
  }

  @Override
  public boolean exists(String path) {
    // A secret stored with no entries reads as an empty map and is therefore reported as not
    // existing.
    return !readSecret(path).isEmpty();
  }

  public String getSecretEngine() {
    return SECRET_ENGINE;
  }

  public String generateShortLivedVaultToken() {
    // The TTL and the explicit max TTL are both one minute and renewal is off, so the token cannot
    // be extended past that minute.
    VaultTokenRequest req = VaultTokenRequest.builder()
        .ttl(Duration.ofMinutes(1))
        .explicitMaxTtl(Duration.ofMinutes(1))
        .renewable(false)
        .build();
    // The first getToken yields the VaultToken object and the second yields its string value.
    return vaultTemplate.opsForToken().create(req)
        .getToken()
        .getToken();
  }

  public String getVaultAddress() {
    return "%s://%s:%d".formatted(vaultProperties.getScheme(),
        vaultProperties.getHost(), vaultProperties.getPort());
  }

  public boolean isSslEnabled() {
    // Only the exact lowercase scheme "https" counts as SSL.
    return "https".equals(vaultProperties.getScheme());
  }

  public boolean isVaultEnabled() {
    return vaultProperties.isEnabled();
  }

  public String getVaultBin() {
    return applicationProperties.getVaultInstance().getBinPath();
  }

  private @Nonnull VaultKeyValueOperations getVaultKeyValueOperations() {
    // A new operations object is built on each call, bound to the "secret" mount as KV version 2,
    // which the mount-relative paths from getSecretPath rely on.
    return vaultTemplate.opsForKeyValue(SECRET_ENGINE, VaultKeyValueOperationsSupport.KeyValueBackend.KV_2);
  }

  private @Nonnull String getSecretPath(String path) {
    if (StringUtils.startsWith(path, SECRET_ENGINE_PREFIX)) {
      // "secret/cma/x/db" becomes "cma/x/db".
      return path.substring(SECRET_ENGINE_PREFIX.length());
    } else {
      // "db" with namespace "cma/master" becomes "cma/master/db".
      return namespace + "/" + path;
    }
  }
}

/*
 * Stores and reads key-value secrets in the Vault "secret" engine through the injected
 * VaultTemplate, using the KV version 2 backend. It also reports connection settings drawn from
 * VaultProperties and ApplicationProperties. Write, patch, read and delete all resolve the
 * caller's path with getSecretPath. A path there is either absolute under "secret/" or placed
 * beneath the configured namespace. Write and patch return the engine-prefixed path, which the
 * other operations accept again unchanged. The class also issues one-minute, non-renewable tokens.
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

  /**
   * The secret engine used by this {@link VaultService}.
   */
  public static final String SECRET_ENGINE = "secret";

  /**
   * The prefix for the secret engine path, in the actual path that we need to construct for accessing it
   * via the Spring Vault {@link #vaultTemplate}.
   *
   * <p>Note that this is dependent on the {@link #SECRET_ENGINE}.</p>
   */
  private static final String SECRET_ENGINE_PREFIX = SECRET_ENGINE + "/";

  private final VaultTemplate vaultTemplate;
  private final VaultProperties vaultProperties;
  private final ApplicationProperties applicationProperties;
  private final String namespace;

  public VaultService(VaultTemplate vaultTemplate, VaultProperties vaultProperties,
      ApplicationProperties applicationProperties, String namespace) {
    this.vaultTemplate = vaultTemplate;
    this.vaultProperties = vaultProperties;
    this.applicationProperties = applicationProperties;
    this.namespace = namespace;
  }

  @Override
  public String writeSecret(String path, Map<String, Object> secrets) {
    VaultKeyValueOperations operations = getVaultKeyValueOperations();
    // Resolves the caller path relative to the engine mount; for example, namespace "ns" and path
    // "db/app" give "ns/db/app", stored at "secret/ns/db/app".
    String relativeSecretPath = getSecretPath(path);
    operations.put(relativeSecretPath, secrets);
    // Returning the prefixed path lets callers pass it straight back, since getSecretPath then
    // strips "secret/" instead of adding the namespace a second time.
    return SECRET_ENGINE_PREFIX + relativeSecretPath;
  }

  @Override
  public String patchSecret(String path, Map<String, Object> secrets) {
    VaultKeyValueOperations operations = getVaultKeyValueOperations();
    String relativeSecretPath = getSecretPath(path);
    operations.patch(relativeSecretPath, secrets);
    return SECRET_ENGINE_PREFIX + relativeSecretPath;
  }

  @Override
  public Map<String, Object> readSecret(String path) {
    VaultResponse response = getVaultKeyValueOperations().get(getSecretPath(path));
    // A missing secret, or one without data, yields an empty map rather than null, which exists
    // and callers testing isEmpty depend on.
    if (response != null && response.getData() != null) {
      return response.getData();
    }
    return Collections.emptyMap();
  }

  @Override
  public void deleteSecret(String path) {
    getVaultKeyValueOperations().delete(getSecretPath(path));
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
  public String generateShortLivedVaultToken() {
    VaultTokenRequest req = VaultTokenRequest.builder()
        .ttl(Duration.ofMinutes(1))
        .explicitMaxTtl(Duration.ofMinutes(1))
        .renewable(false)
        .build();
    // The token lives at most one minute and cannot be renewed; the chained getToken calls unwrap
    // the token response down to its string value.
    return vaultTemplate.opsForToken().create(req).getToken().getToken();
  }

  @Override
  public String getVaultAddress() {
    return "%s://%s:%d".formatted(vaultProperties.getScheme(), vaultProperties.getHost(), vaultProperties.getPort());
  }

  @Override
  public boolean isSslEnabled() {
    return "https".equals(vaultProperties.getScheme());
  }

  @Override
  public boolean isVaultEnabled() {
    return vaultProperties.isEnabled();
  }

  @Override
  public String getVaultBin() {
    return applicationProperties.getVaultInstance().getBinPath();
  }

  /****** PRIVATE METHODS ******/

  @Nonnull
  private VaultKeyValueOperations getVaultKeyValueOperations() {
    // Every secret call goes through the KV version 2 backend mounted at "secret", so any path
    // passed here must be relative to that mount.
    return vaultTemplate.opsForKeyValue(SECRET_ENGINE, VaultKeyValueOperationsSupport.KeyValueBackend.KV_2);
  }

  @Nonnull
  private String getSecretPath(String path) {
    // Paths already starting with "secret/" count as absolute and only lose that prefix;
    // "secret/a/b" becomes "a/b" with no namespace added.
    if (StringUtils.startsWith(path, SECRET_ENGINE_PREFIX)) {
      return StringUtils.removeStart(path, SECRET_ENGINE_PREFIX);
    }
    // Every other path is placed beneath the namespace, which falls back to the application name
    // when no namespace property is set.
    return namespace + "/" + path;
  }

}

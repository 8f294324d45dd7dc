package com.wellerix.migration.cma.vault.master;

import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.wellerix.migration.cma.master.commons.credentials.VaultCredentialPathProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves agent-specific Vault paths from the master-stored secretKey of a VAULT-backed credential.
 *
 * <p>
 * The stored secretKey has the form:
 *
 * <pre>
 *   secret/{masterVaultNamespace}/{rest}:{kvField}
 * </pre>
 *
 * The agent-specific equivalent replaces the master namespace with the per-agent namespace:
 *
 * <pre>
 *   secret/cma/{instanceId}/{rest}
 * </pre>
 */
class VaultCredentialPathProviderImpl implements VaultCredentialPathProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(VaultCredentialPathProviderImpl.class);

  /** Separates the base Vault path from the KV field name in the stored secretKey. */
  private static final String SECRET_PATH_KEY_SEPARATOR = ":";

  /** Namespace prefix used by agent instances. */
  private static final String VAULT_AGENT_NAMESPACE_PREFIX = "cma/";

  private final String masterVaultNamespace;

  VaultCredentialPathProviderImpl(String masterVaultNamespace) {
    this.masterVaultNamespace = masterVaultNamespace;
  }

  /**
   * Example with namespace "cma/master": secretKey "secret/cma/master/rm/cred:password" and agent
   * "a1" resolve to "secret/cma/a1/rm/cred". Returns empty for a null or PLAINTEXT credential, a
   * blank key, or a key without a usable separator.
   */
  public Optional<String> resolveAgentVaultPath(Credential credential, String agentInstanceId) {
    if (credential == null || CredentialStoreType.PLAINTEXT.equals(credential.getStoreType())) {
      return empty();
    }

    String rawSecretKey = credential.getSecretKey();
    if (StringUtils.isBlank(rawSecretKey)) {
      return empty();
    }

    // Strip the ":fieldName" suffix from the stored secretKey
    int separatorIndex = rawSecretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
    // lastIndexOf keeps any earlier colons in the path. A result of 0 or less rejects keys with no
    // ":" and keys whose path part would be empty.
    if (separatorIndex <= 0) {
      LOGGER.warn("Vault credential secretKey has unexpected format '{}'; cannot resolve agent path", rawSecretKey);
      return empty();
    }
    String masterPath = rawSecretKey.substring(0, separatorIndex);

    // Without an agent id, the master path is returned with the field name already removed.
    if (StringUtils.isBlank(agentInstanceId)) {
      // No agent instance given; fall back to master credential path
      return of(masterPath);
    }

    // Replace master namespace prefix with the per-agent namespace
    // Expected masterPath: secret/<masterNamespace>/<rest>
    // Resulting agentPath: secret/cma/<instanceId>/<rest>
    String masterPrefix = "secret/" + masterVaultNamespace + "/";
    // A path outside the master namespace is returned unchanged. The sync service skips such paths
    // instead.
    if (!masterPath.startsWith(masterPrefix)) {
      LOGGER.warn("Vault path '{}' does not start with master prefix '{}'; returning as-is", masterPath, masterPrefix);
      return of(masterPath);
    }

    String agentPath = "secret/" + VAULT_AGENT_NAMESPACE_PREFIX + agentInstanceId + "/" + masterPath.substring(masterPrefix.length());
    return of(agentPath);
  }
}

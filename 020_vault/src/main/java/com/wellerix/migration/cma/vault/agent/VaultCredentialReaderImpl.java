package com.wellerix.migration.cma.vault.agent;

import com.wellerix.migration.cma.agent.commons.credentials.VaultCredentialReader;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link VaultCredentialReader} interface.
 *
 * <p>This class is responsible for reading credentials from the Vault provider.</p>
 */
class VaultCredentialReaderImpl implements VaultCredentialReader {

  private static final Logger LOGGER = LoggerFactory.getLogger(VaultCredentialReaderImpl.class);

  private final VaultProvider vaultProvider;

  /**
   * Constructs a new {@code VaultCredentialReaderImpl} with the specified vault provider.
   *
   * @param vaultProvider the vault provider
   */
  VaultCredentialReaderImpl(VaultProvider vaultProvider) {
    this.vaultProvider = vaultProvider;
  }

  @Override
  public Optional<Credential> read(String name, String storeType, String vaultPath, String keyName) {

    // Compared by enum name, so a null or unknown storeType is not PLAINTEXT and still leads to a
    // Vault read.
    if (CredentialStoreType.PLAINTEXT.name().equals(storeType)) {
      // Plaintext credentials are not stored in Vault.
      return Optional.empty();
    }
    LOGGER.debug("Reading replication manager credential from Vault path: {}", vaultPath);

    Map<String, Object> secret = vaultProvider.readSecret(vaultPath);
    // VaultService reports a missing secret, or one without data, as an empty map.
    if (secret.isEmpty()) {
      LOGGER.warn("Vault secret not found at path: {}", vaultPath);
      return Optional.empty();
    }

    // A missing key gives an empty secret value rather than no credential; any non-empty secret
    // always yields a credential.
    String secretValue = secret.getOrDefault(keyName, "").toString();

    // The secret value travels inline here, so the result is marked PLAINTEXT, and the key name
    // doubles as the access key.
    return Optional.of(Credential.builder()
        .name(name)
        .accessKey(keyName)
        .secretKey(secretValue)
        .storeType(CredentialStoreType.PLAINTEXT)
        .type(CredentialType.REPLICATION_MANAGER_APP)
        .build());
  }
}

/*
 * Stores and resolves credentials for servers, clusters, transitions, variables, services and the
 * Replication Manager app. It keeps one repository row per name and type, while the secret itself
 * goes to a VaultProvider. On save, each kind builds a relative path from a template, and
 * saveCredential writes the value under the access key at credentials/<path>. It then records
 * '<returned path>:<accessKey>' as the row's secretKey and marks the row VAULT or
 * INTERNAL_KEYSTORE. Reads come in masked form (the row as stored) or real form (a detached copy
 * whose secretKey is replaced by the value read back from the provider). Migration methods move
 * PLAINTEXT rows into the provider and move secrets held in an internal keystore file into the
 * active provider.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.migration.cma.commons.security.credentials.InternalKeystoreVaultProvider;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.credentials.CredentialChangedEvent;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.credentials.VaultCredentialPathProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.settings.UserSettingId;
import com.wellerix.migration.cma.master.commons.settings.UserSettingType;
import com.wellerix.migration.cma.master.commons.settings.UserSettingUtils;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
public class CredentialService implements CredentialProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(CredentialService.class);

  /**
   * Root under which saveCredential places every secret path: a relative path 'servers/x' becomes
   * 'credentials/servers/x'.
   */
  public static final String CREDENTIALS_PATH = "credentials";
  /**
   * Separates the secret path from the key inside a stored secretKey. Readers split at the last
   * occurrence, so the path part may contain ':' but the key part cannot.
   */
  public static final String SECRET_PATH_KEY_SEPARATOR = ":";
  /**
   * Vault path templates filled by StringSubstitutor. The ${...} values pass through
   * CredentialUtils.formattedSecretPathPart first, except transitionId and commandExecutionId,
   * which are inserted as numbers.
   */
  private static final String COMMON_PATH_TEMPLATE = "commons/${name}";
  private static final String SERVER_PATH_TEMPLATE = "servers/${serverUrl}";
  /**
   * Also used by the migration code to recognise cluster-scoped names by their prefix.
   */
  public static final String CLUSTERS_PREFIX = "clusters/";
  /**
   * Also used by the migration code to recognise transition-scoped names and cut the transition id
   * out of them.
   */
  public static final String TRANSITIONS_PREFIX = "transitions/";
  private static final String CLUSTER_SSH_KEY_PATH_TEMPLATE = CLUSTERS_PREFIX + "${viewId}/ssh";
  private static final String CLUSTER_SERVICE_PATH_TEMPLATE =
      CLUSTERS_PREFIX + "${viewId}/services/${serviceName}";
  /**
   * One secret path per command execution; every var of that execution is a separate key inside
   * the same secret.
   */
  private static final String CLUSTER_COMMAND_VARS_PATH_TEMPLATE =
      CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/vars";
  /**
   * Every var of one transition shares this path, each under its own varName key, so deleting one
   * var rewrites the secret with the remaining keys.
   */
  private static final String TRANSITION_VARS_PATH_TEMPLATE =
      TRANSITIONS_PREFIX + "${transitionId}/vars";
  private static final String CLUSTER_SUDO_PASSWORD_PATH_TEMPLATE =
      CLUSTERS_PREFIX + "${viewId}/sudo-password";
  /**
   * Access key and last name segment for the Hive Metastore database password; the migration regex
   * below expects this text literally.
   */
  private static final String HIVE_MS_DB_PWD = "HMS_DB_PWD";
  private static final String SUDO_PASSWORD_ACCESS_KEY = "sudoPassword";

  /**
   * Name templates build repository names from raw ids, unlike the path templates. For example,
   * viewId v1, execution 7 and var P give clusters/v1/commands/7/vars/P.
   */
  private static final String CLUSTER_COMMAND_VAR_CREDENTIAL_NAME_TEMPLATE =
      CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/vars/${varName}";
  private static final String TRANSITION_VAR_CREDENTIAL_NAME_TEMPLATE =
      TRANSITIONS_PREFIX + "${transitionId}/vars/${varName}";
  private static final String CLUSTER_SERVICE_NAME_TEMPLATE =
      CLUSTERS_PREFIX + "${viewId}/services/${serviceName}/${name}";

  /**
   * Matches a whole service credential name and captures viewId and service name. For example,
   * clusters/v1/services/hive1/HMS_DB_PWD yields v1 and hive1, while an extra '/' in either part
   * makes the match fail.
   */
  private static final String CLUSTER_SERVICE_NAME_HIVE_MS_DB_PATTERN =
      "^clusters/([^/]+)/services/([^/]+)/HMS_DB_PWD$";

  private static final String VIEW_ID = "viewId";
  /**
   * Message used by the transition var save when no id is given.
   */
  private static final String TRANSITION_ID_CANNOT_BE_NULL = "transitionId cannot be null";
  private static final String TRANSITION_ID = "transitionId";

  private static final String COMMAND_EXECUTION_ID = "commandExecutionId";

  private final CredentialRepository credentialRepository;
  private final CpClient cpClient;
  private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;
  /**
   * Nullable. When it is absent, reads return stored values, deletes touch only the repository,
   * and saveCredential throws unless its skip test passes.
   */
  private final VaultProvider vaultProvider;
  /**
   * Consulted only by the agent-aware Replication Manager lookup; null disables agent path
   * resolution.
   */
  @Nullable private final VaultCredentialPathProvider vaultCredentialPathProvider;
  private final ApplicationProperties applicationProperties;
  /**
   * Receives a CredentialChangedEvent after each Replication Manager save.
   */
  private final ApplicationEventPublisher eventPublisher;

  public CredentialService(
      CredentialRepository credentialRepository,
      CpClient cpClient,
      UserSettingDefaultDataProvider userSettingDefaultDataProvider,
      @Nullable VaultProvider vaultProvider,
      @Nullable VaultCredentialPathProvider vaultCredentialPathProvider,
      ApplicationProperties applicationProperties,
      ApplicationEventPublisher eventPublisher) {
    this.credentialRepository = credentialRepository;
    this.cpClient = cpClient;
    this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
    this.vaultProvider = vaultProvider;
    this.vaultCredentialPathProvider = vaultCredentialPathProvider;
    this.applicationProperties = applicationProperties;
    this.eventPublisher = eventPublisher;
  }

  /**
   * Returns rows as stored, so non-plaintext secretKeys hold 'path:key' references, not secrets.
   */
  @Transactional(readOnly = true)
  public List<Credential> getCredentials() {
    return credentialRepository.findAll();
  }

  /**
   * Throws CredentialNotFoundException when no row has this name and type; getCredential is the
   * variant that returns null instead.
   */
  @Transactional(readOnly = true)
  public Credential findCredential(final String name, final CredentialType type) {
    return findCredentialInternal(name, type);
  }

  /**
   * Name and type together form the primary key, so the same name can exist once for each
   * CredentialType.
   */
  private Credential findCredentialInternal(final String name, final CredentialType type) {
    final CredentialPK credentialId = CredentialPK.builder().name(name).type(type).build();

    return credentialRepository
        .findById(credentialId)
        .orElseThrow(() -> new CredentialNotFoundException(credentialId));
  }

  /**
   * Returns the stored row, or null instead of throwing when it is missing.
   */
  @Override
  @Transactional(readOnly = true)
  public Credential getCredential(final String name, final CredentialType type) {
    return getCredentialInternal(name, type);
  }

  private Credential getCredentialInternal(final String name, final CredentialType type) {
    try {
      return findCredentialInternal(name, type);
    } catch (CredentialNotFoundException e) {
      return null;
    }
  }

  /**
   * Returns a detached copy with the secret resolved from the provider, or null when no row
   * exists.
   */
  @Override
  @Transactional(readOnly = true)
  public Credential getRealCredential(final String name, final CredentialType type) {
    return getRealCredentialInternal(name, type);
  }

  private Credential getRealCredentialInternal(final String name, final CredentialType type) {
    try {
      return getRealCredential(findCredentialInternal(name, type));
    } catch (CredentialNotFoundException e) {
      return null;
    }
  }

  /**
   * Works on a copy so the repository-loaded entity keeps its 'path:key' reference. Inside a
   * transaction, a change to a managed JPA entity could be written back at flush.
   */
  private Credential getRealCredential(final Credential credential) {
    final Credential clonedCredential = cloneCredential(credential);
    // PLAINTEXT rows already hold the secret and come back as a plain copy.
    if (!CredentialStoreType.PLAINTEXT.equals(clonedCredential.getStoreType())) {
      String secretKeyValue;
      if (vaultProvider == null) {
        // Without a provider, the reference string is returned as the secret and the store type
        // stays unchanged.
        secretKeyValue = clonedCredential.getSecretKey();
        LOGGER.warn("No vault provider found!!");
      } else {
        final String clonedSecretKey = clonedCredential.getSecretKey();
        // For example, secretKey 'p/q:user' gives path 'p/q' and key 'user'.
        final int separatorIndex = clonedSecretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
        final String secretPath = clonedSecretKey.substring(0, separatorIndex);
        final String secretKey = clonedSecretKey.substring(separatorIndex + 1);
        LOGGER.trace(
            "get secret {} on path {} for Credential(name: {})",
            secretKey,
            secretPath,
            credential.getName());

        final Map<String, Object> vaultSecrets = vaultProvider.readSecret(secretPath);
        // Only a found key turns the copy into PLAINTEXT. A missing path or key leaves the
        // reference in secretKey and the original store type on the copy, so callers can tell a
        // resolved secret by its store type.
        if (vaultSecrets != null && vaultSecrets.containsKey(secretKey)) {
          secretKeyValue = vaultSecrets.get(secretKey).toString();
          clonedCredential.setStoreType(CredentialStoreType.PLAINTEXT);
        } else {
          LOGGER.warn("No value for the key in the Vault: {}", secretKey);
          secretKeyValue = clonedSecretKey;
        }
      }

      clonedCredential.setSecretKey(secretKeyValue);
    }

    return clonedCredential;
  }

  /**
   * Copies the five fields into a new builder-made object that the repository does not manage.
   */
  private Credential cloneCredential(final Credential credential) {
    return Credential.builder()
        .name(credential.getName())
        .type(credential.getType())
        .accessKey(credential.getAccessKey())
        .secretKey(credential.getSecretKey())
        .storeType(credential.getStoreType())
        .build();
  }

  /**
   * Upsert used by every save path. It loads or builds the row, compares the requested values with
   * the resolved ones, and writes to the provider only when something differs or the row sits in a
   * store that does not match the current provider setup.
   */
  private Credential saveCredential(
      final String name,
      final CredentialType type,
      final String accessKey,
      final String secretKey,
      final String relativeSecretPath) {
    // A new row starts with no secretKey or store type; both are set below before it is saved.
    final Credential credential =
        Optional.ofNullable(getCredentialInternal(name, type))
            .orElseGet(
                () -> Credential.builder().name(name).type(type).accessKey(accessKey).build());
    // This copy carries the requested values only for the comparison; the object that gets saved
    // is credential.
    final Credential modifiedCredential = cloneCredential(credential);
    modifiedCredential.setSecretKey(secretKey);
    modifiedCredential.setAccessKey(accessKey);

    // Null when the row is new, which makes the first equality test false before realCredential is
    // dereferenced.
    final Credential realCredential = getRealCredentialInternal(name, type);

    // skip when nothing changed and the credential is already stored the way it should be
    if (Objects.equals(modifiedCredential, realCredential)
        && Objects.equals(modifiedCredential.getAccessKey(), realCredential.getAccessKey())
        && Objects.equals(modifiedCredential.getSecretKey(), realCredential.getSecretKey())
        && (
        (Objects.equals(credential.getStoreType(), CredentialStoreType.INTERNAL_KEYSTORE)
                && vaultProvider != null)
            || (Objects.equals(credential.getStoreType(), CredentialStoreType.VAULT)
                && vaultProvider != null)
            || (Objects.equals(credential.getStoreType(), CredentialStoreType.PLAINTEXT)
                && vaultProvider == null))) {
      // Reached when the values match and the row's store type fits: VAULT or INTERNAL_KEYSTORE
      // with a provider, or PLAINTEXT without one. For example, re-saving the same SSH key under
      // an active provider returns here without any provider write.
      LOGGER.trace(
          "Skip saving credentials as they have not changed! name: {}, type: {}", name, type);
      return credential;
    }

    // With a provider present, a PLAINTEXT row with matching values still fails the skip test and
    // is written. This is how moveExistingCredentialsToVault moves secrets out of the database.
    if (vaultProvider != null) {
      // For example, relative path 'servers/x' becomes 'credentials/servers/x'.
      final String path = "%s/%s".formatted(CREDENTIALS_PATH, relativeSecretPath);
      String secretPath;

      // Patching keeps the other keys already stored at a shared path, such as other vars of the
      // same transition. A null secret is replaced by an empty string because Map.of rejects null
      // values.
      if (vaultProvider.exists(path)) {
        // Patch existing secret (adds/updates specific key)
        secretPath = vaultProvider.patchSecret(path, Map.of(accessKey, secretKey != null ? secretKey : ""));
      } else {
        // Create new secret
        secretPath = vaultProvider.writeSecret(path, Map.of(accessKey, secretKey != null ? secretKey : ""));
      }

      // Store the secretPath and key for retrieval
      credential.setSecretKey(secretPath + SECRET_PATH_KEY_SEPARATOR + accessKey);
      credential.setAccessKey(accessKey);

      // The store type records which kind of provider holds the secret; migrateKeystoreToVault
      // later selects rows by INTERNAL_KEYSTORE.
      if (vaultProvider instanceof InternalKeystoreVaultProvider) {
        credential.setStoreType(CredentialStoreType.INTERNAL_KEYSTORE);
      } else {
        credential.setStoreType(CredentialStoreType.VAULT);
      }

      LOGGER.trace("saved credentialId: {}", credential.getId());
      // saveAndFlush writes the row immediately, so later reads in the same transaction see it.
      return credentialRepository.saveAndFlush(credential);
    }

    // Reached only when the skip test failed and no provider exists, for example a brand-new
    // credential with no provider configured.
    throw new SecurityException("No VaultProvider implementation found, credential cannot save securely!!");
  }

  // delete credential(s) by name and all of its types
  @Transactional
  public void deleteCredentials(final String name) {
    // Deletes one row for each CredentialType sharing the name, each through deleteCredential so
    // that provider secrets are removed too.
    credentialRepository.findAllByName(name).forEach(this::deleteCredential);
  }

  @Transactional
  public void deleteCredential(final Credential credential) {
    deleteCredentialInternal(credential);
  }

  /**
   * Removes the secret key from the provider before removing the row. Other keys at the same path
   * survive, and the whole secret is deleted only once it holds no keys.
   */
  private void deleteCredentialInternal(final Credential credential) {
    if (!CredentialStoreType.PLAINTEXT.equals(credential.getStoreType())) {
      // Without a provider, only the repository row is removed and any provider-side secret stays
      // where it is.
      if (vaultProvider == null) {
        LOGGER.warn(
            "No vault provider found to delete the credential (name: {}, type: {})!",
            credential.getName(),
            credential.getType());
      } else {
        final String credentialSecretKey = credential.getSecretKey();
        final int separatorIndex = credentialSecretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
        final String secretPath = credentialSecretKey.substring(0, separatorIndex);
        final String secretKey = credentialSecretKey.substring(separatorIndex + 1);

        final Map<String, Object> secrets = vaultProvider.readSecret(secretPath);
        secrets.remove(secretKey);
        // For example, a transition vars secret holds keys A and B. Deleting A rewrites the secret
        // with B only, and deleting B afterwards deletes the path itself.
        if (secrets.isEmpty()) {
          vaultProvider.deleteSecret(secretPath);
          LOGGER.trace("deleted secret {}", secretPath);
        } else {
          vaultProvider.writeSecret(secretPath, secrets);
          LOGGER.trace("deleted key {} from secret {}", secretKey, secretPath);
        }
      }
    }

    // PLAINTEXT rows skip the provider entirely and come straight to this delete.
    credentialRepository.deleteById(credential.getId());
    LOGGER.trace("deleted credentialId: {}", credential.getId());
  }

  /**
   * Package-private helper. With real set, each row is resolved through the provider, which yields
   * detached copies instead of repository entities.
   */
  List<Credential> getCredentialByType(CredentialType type, boolean real) {
    List<Credential> credentials = credentialRepository.findAllByType(type);
    if (real) {
      credentials = credentials.stream().map(this::getRealCredential).toList();
    }
    return credentials;
  }

  @Override
  @Transactional
  public Credential saveServerCredential(String serverUrl, String accessKey, String secretKey) {
    return saveServerCredentialInternal(serverUrl, accessKey, secretKey);
  }

  /**
   * The path is built from the formatted URL, while the row name stays the raw URL.
   */
  private Credential saveServerCredentialInternal(String serverUrl, String accessKey, String secretKey) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
              new StringSubstitutor(Map.of("serverUrl", CredentialUtils.formattedSecretPathPart(serverUrl)));
      relativeSecretPath = substitutor.replace(SERVER_PATH_TEMPLATE);
    }

    return saveCredential(serverUrl, CredentialType.SERVER, accessKey, secretKey, relativeSecretPath);
  }

  /**
   * Falls back to user-setting defaults whenever the lookup fails, including a real lookup whose
   * row is missing. fallbackId serves as the cluster type prefix for those defaults.
   */
  @Transactional(readOnly = true)
  public Credential getServerCredential(String serverUrl, String fallbackId, boolean real) {
    try {
      final CredentialType credentialType = CredentialType.SERVER;
      if (real) {
        return Optional.ofNullable(getRealCredentialInternal(serverUrl, credentialType))
            .orElseThrow(
                () ->
                    new CredentialNotFoundException(
                        CredentialPK.builder().name(serverUrl).type(credentialType).build()));
      } else {
        return findCredentialInternal(serverUrl, credentialType);
      }
    } catch (CredentialNotFoundException e) {
      // return the default values
      return getDefaultServerCredential(serverUrl, fallbackId);
    }
  }

  /**
   * Tries USERNAME/PASSWORD first, then ACCESS_KEY/PRIVATE_KEY, each prefixed by clusterTypeId,
   * and the first pair with both values non-blank becomes an unsaved SERVER credential. For
   * example, with clusterTypeId X, X_USERNAME set and X_PASSWORD unset, the first pair is dropped
   * and X_ACCESS_KEY/X_PRIVATE_KEY are tried.
   */
  private Credential getDefaultServerCredential(String serverUrl, String clusterTypeId) {
    // Null defaults become empty strings and are then filtered out like blank ones. The credential
    // is named after clusterTypeId when serverUrl is null; when neither pair is complete, the
    // exception key carries the URL or an empty name, and no type.
    return Stream.of(
            Pair.of("USERNAME", "PASSWORD"),
            Pair.of("ACCESS_KEY", "PRIVATE_KEY"))
        .map(pair -> Pair.of(clusterTypeId + "_" + pair.getLeft(), clusterTypeId + "_" + pair.getRight()))
        .map(
            pair ->
                Pair.of(
                    Optional.ofNullable(
                                userSettingDefaultDataProvider.getUserSettingDefault(pair.getLeft()))
                            .orElse("")
                        .toString(),
                    Optional.ofNullable(
                                userSettingDefaultDataProvider.getUserSettingDefault(pair.getRight()))
                            .orElse("")
                        .toString()))
        .filter(
            pair ->
                StringUtils.isNotBlank(pair.getLeft()) && StringUtils.isNotBlank(pair.getRight()))
        .map(
            pair ->
                Credential.builder()
                    .name(Optional.ofNullable(serverUrl).orElse(clusterTypeId))
                    .type(CredentialType.SERVER)
                    .accessKey(pair.getLeft())
                    .secretKey(pair.getRight())
                    .build())
        .findFirst()
        .orElseThrow(
            () ->
                new CredentialNotFoundException(
                    CredentialPK.builder().name(Optional.ofNullable(serverUrl).orElse("")).build()));
  }

  /**
   * Does nothing when no SERVER row exists for the URL.
   */
  @Transactional
  public void deleteServerCredential(final String serverUrl) {
    Optional<Credential> credential =
        credentialRepository.findById(
            CredentialPK.builder().name(serverUrl).type(CredentialType.SERVER).build());
    credential.ifPresent(this::deleteCredential);
  }

  /**
   * Stored SERVER rows come first, followed by one default credential for each ClusterTypeId that
   * has a complete default pair. Those defaults are named after the cluster type because serverUrl
   * is passed as null.
   */
  @Transactional(readOnly = true)
  public List<Credential> getServerCredentials(final boolean real) {
    List<Credential> credentials = new ArrayList<>(getCredentialByType(CredentialType.SERVER, real));
    credentials.addAll(Stream.of(ClusterTypeId.values())
        .map(Enum::name)
        .map(clusterType -> {
          try {
            return getDefaultServerCredential(null, clusterType);
          } catch (CredentialNotFoundException e) {
            return null;
          }
        })
        .filter(Objects::nonNull)
        .toList());
    return credentials;
  }

  @Transactional
  public Credential saveSudoPasswordCredential(String viewId, String sudoPassword) {
    return saveSudoPasswordCredentialInternal(viewId, sudoPassword);
  }

  /**
   * Sudo passwords use the fixed access key 'sudoPassword', so the secret sits under that key in
   * the sudo-password path of the formatted viewId.
   */
  private Credential saveSudoPasswordCredentialInternal(String viewId, String sudoPassword) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
              new StringSubstitutor(Map.of(VIEW_ID, CredentialUtils.formattedSecretPathPart(viewId)));
      relativeSecretPath = substitutor.replace(CLUSTER_SUDO_PASSWORD_PATH_TEMPLATE);
    }

    return saveCredential(
            viewId,
            CredentialType.SUDO_PASSWORD,
            SUDO_PASSWORD_ACCESS_KEY,
            sudoPassword,
            relativeSecretPath);
  }

  /**
   * Returns a resolved copy, or null when no sudo password was saved for the view.
   */
  @Transactional
  @Override
  public Credential getRealSudoPasswordCredential(String viewId) {
    return getRealCredentialInternal(viewId, CredentialType.SUDO_PASSWORD);
  }

  @Transactional
  @Override
  public Credential saveSshCredential(String viewId, String sshUser, String sshKey) {
    return saveSshCredentialInternal(viewId, sshUser, sshKey);
  }

  /**
   * The SSH user becomes the access key and the key text the secret, stored at the cluster ssh
   * path of the formatted viewId.
   */
  private Credential saveSshCredentialInternal(String viewId, String sshUser, String sshKey) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
          new StringSubstitutor(Map.of(VIEW_ID, CredentialUtils.formattedSecretPathPart(viewId)));
      relativeSecretPath = substitutor.replace(CLUSTER_SSH_KEY_PATH_TEMPLATE);
    }

    return saveCredential(viewId, CredentialType.SSH_KEY, sshUser, sshKey, relativeSecretPath);
  }

  /**
   * Masked form: for provider-stored rows, secretKey holds the reference rather than the key.
   */
  @Transactional
  @Override
  public Credential getSshCredential(String viewId) {
    return getCredentialInternal(viewId, CredentialType.SSH_KEY);
  }

  @Transactional
  @Override
  public Credential getRealSshCredential(String viewId) {
    return getRealCredentialInternal(viewId, CredentialType.SSH_KEY);
  }

  @Transactional
  @Override
  public Credential saveCommonCredential(String name, String accessKey, String secretKey) {
    return saveCommonCredentialInternal(name, accessKey, secretKey);
  }

  /**
   * Shared by addCloudStorageCredential and the migration. The row name is the raw name, while the
   * path uses its formatted form under commons/.
   */
  private Credential saveCommonCredentialInternal(String name, String accessKey, String secretKey) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
              new StringSubstitutor(Map.of("name", CredentialUtils.formattedSecretPathPart(name)));
      relativeSecretPath = substitutor.replace(COMMON_PATH_TEMPLATE);
    }

    return saveCredential(
            name, CredentialType.COMMON, accessKey, secretKey, relativeSecretPath);
  }

  /**
   * Keys the credential by the cluster's cloud storage base location, fetched from the Control
   * Plane, so clusters sharing a base location share one COMMON credential.
   */
  @Transactional
  public Credential addCloudStorageCredential(
      Server server, String clusterId, String accessKey, String secretKey) {
    String cloudStorageBase = getCloudStorageBase(server, clusterId);
    // Nothing is saved without a base location, and callers get null.
    if (StringUtils.isBlank(cloudStorageBase)) {
      LOGGER.warn(
          "Failed to store cloud storage credentials for cluster {} because no cloud"
              + " storage is assigned!",
          clusterId);
      return null;
    }

    // Null keys are stored as empty strings.
    return saveCommonCredentialInternal(
        cloudStorageBase,
            Optional.ofNullable(accessKey).orElse(""),
            Optional.ofNullable(secretKey).orElse(""));
  }

  /**
   * Only one Replication Manager credential is kept, because saving removes every existing one
   * first.
   */
  @Transactional
  public Credential saveReplicationmanagerCredential(String url, String username, String password) {
    return processReplicationmanagerCredential(
        Credential.builder()
            .name(url)
            .type(CredentialType.REPLICATION_MANAGER_APP)
            .accessKey(username)
            .secretKey(password)
            .build());
  }

  /**
   * Deletes every REPLICATION_MANAGER_APP row, with its provider secret, before saving, so only
   * the new entry remains. During migration, the row being moved is among those deleted.
   */
  private Credential processReplicationmanagerCredential(Credential credential) {
    // delete the old Replication Manager credential
    getCredentialByType(CredentialType.REPLICATION_MANAGER_APP, false).forEach(this::deleteCredential);

    // Uses the commons path template, with the URL as the name.
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
              new StringSubstitutor(
                      Map.of("name", CredentialUtils.formattedSecretPathPart(credential.getName())));
      relativeSecretPath = substitutor.replace(COMMON_PATH_TEMPLATE);
    }

    final Credential saved =
            saveCredential(
                    credential.getName(),
                    CredentialType.REPLICATION_MANAGER_APP,
                    credential.getAccessKey(),
                    credential.getSecretKey(),
                    relativeSecretPath);

    // Publish event to notify that credential has changed
    eventPublisher.publishEvent(new CredentialChangedEvent(saved));

    // The event carries the saved row, whose secretKey is the provider reference rather than the
    // password.
    return saved;
  }

  /**
   * Masked form of the first Replication Manager row, or null when none exists.
   */
  @Override
  @Transactional(readOnly = true)
  public Credential getReplicationManagerCredential() {
    return getReplicationmanagerCredential(false);
  }

  /**
   * Wraps Control Plane client errors in ApiException, so callers see an API error instead of a
   * CdpClientException.
   */
  private String getCloudStorageBase(Server server, String clusterId) {
    try {
      return cpClient.getCloudStorageBaseLocation(
          BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
    } catch (CdpClientException e) {
      throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
    }
  }

  @Transactional
  public Credential getCloudStorageCredential(Server server, String clusterId) {
    return getCloudStorageCredentialInternal(server, clusterId);
  }

  /**
   * Only a missing row maps to null; a Control Plane failure still throws ApiException.
   */
  private Credential getCloudStorageCredentialInternal(Server server, String clusterId) {
    try {
      String cloudStorageBase = getCloudStorageBase(server, clusterId);
      return findCredentialInternal(cloudStorageBase, CredentialType.COMMON);
    } catch (CredentialNotFoundException e) {
      return null;
    }
  }

  /**
   * Only logs when no credential is stored for the cluster's base location.
   */
  @Transactional
  public void deleteCloudStorageCredential(Server server, String clusterId) {
    Credential credential = getCloudStorageCredentialInternal(server, clusterId);
    if (credential == null) {
      LOGGER.trace(
          "Cannot delete credential because it does not exist! serverId: {}, clusterId: {}",
          server.getId(),
          clusterId);
      return;
    }

    deleteCredentialInternal(credential);
  }

  // transitionId | settingKey | settingValue
  @Transactional
  @Override
  public Credential saveUserSettingCredential(
      @NotNull final Long transitionId, @NotNull final String settingKey, String settingValue) {
    return saveUserSettingCredentialInternal(transitionId, settingKey, settingValue);
  }

  private Credential saveUserSettingCredentialInternal(
      final Long transitionId, final String settingKey, String settingValue) {
    if (transitionId == null) {
      throw new IllegalArgumentException("transitionId cannot be null");
    }

    return saveUserSettingCredentialInternal(
        UserSettingType.TRANSITION,
        UserSettingUtils.createUserSettingId(transitionId, settingKey),
        settingValue,
        null);
  }

  /**
   * viewId matters for CLUSTER_COMMAND settings, whose entity id is the command execution id; the
   * transition and view overloads pass null.
   */
  @Transactional
  @Override
  public Credential saveUserSettingCredential(
      UserSettingType userSettingType,
      @NotNull UserSettingId<?, ?> userSettingId,
      String settingValue,
      String viewId) {
    return saveUserSettingCredentialInternal(userSettingType, userSettingId, settingValue, viewId);
  }

  /**
   * Common path for all user-setting saves. The entity id and setting key must be non-null and
   * non-blank; CredentialHelper then derives the row name and, when a provider exists, the
   * relative path. The setting key becomes the access key and the value the secret.
   */
  private Credential saveUserSettingCredentialInternal(
      final UserSettingType userSettingType,
      final UserSettingId<?, ?> userSettingId,
      String settingValue,
      String viewId) {
    if (userSettingId.getEntityId() == null || StringUtils.isBlank(userSettingId.getEntityId().toString())) {
      throw new IllegalArgumentException("userSettingId.entityId cannot be null or blank");
    }
    if (userSettingId.getSettingKey() == null
        || StringUtils.isBlank(userSettingId.getSettingKey().toString())) {
      throw new IllegalArgumentException("userSettingId.settingKey cannot be null or blank");
    }

    String relativeSecretPath = "";
    if (vaultProvider != null) {
      relativeSecretPath =
          CredentialHelper.getUserSettingRelativeSecretPath(userSettingType, userSettingId, viewId);
    }

    // The name is derived even without a provider, because it is the repository key.
    String name = CredentialHelper.getUserSettingCredentialName(userSettingType, userSettingId, viewId);

    return saveCredential(
        name,
        CredentialType.USER_SETTING,
        // accessKey: key
        // secretKey: value
        String.valueOf(userSettingId.getSettingKey()),
        settingValue,
        relativeSecretPath);
  }

  // viewId | settingKey | settingValue
  @Transactional
  @Override
  public Credential saveUserSettingCredential(String viewId, String settingKey, String settingValue) {
    return saveUserSettingCredentialInternal(viewId, settingKey, settingValue);
  }

  /**
   * Cluster-level settings: the view id is the entity id and no separate viewId is passed.
   */
  private Credential saveUserSettingCredentialInternal(
      String viewId, String settingKey, String settingValue) {
    return saveUserSettingCredentialInternal(
        UserSettingType.CLUSTER,
        UserSettingUtils.createUserSettingId(viewId, settingKey),
        settingValue,
        null);
  }

  // viewId | commandExecutionId | settingKey | settingValue
  @Transactional
  @Override
  public Credential saveUserSettingCredential(
      String viewId, Long commandExecutionId, String settingKey, String settingValue) {
    // Command-level settings are keyed by execution id, with viewId passed alongside for the name
    // and the path.
    return saveUserSettingCredentialInternal(
        UserSettingType.CLUSTER_COMMAND,
        UserSettingUtils.createUserSettingId(commandExecutionId, settingKey),
        settingValue,
        viewId);
  }

  @Transactional
  public void deleteUserSettingCredential(final Long transitionId, final String settingKey) {
    deleteUserSettingCredentialInternal(
        UserSettingType.TRANSITION,
        UserSettingUtils.createUserSettingId(transitionId, settingKey),
        null);
  }

  @Transactional
  @Override
  public void deleteUserSettingCredential(
      UserSettingType userSettingType, @NotNull UserSettingId<?, ?> userSettingId, String viewId) {
    deleteUserSettingCredentialInternal(userSettingType, userSettingId, viewId);
  }

  /**
   * Looks up the row by its derived name and deletes it together with its provider secret; a
   * missing row is only logged.
   */
  public void deleteUserSettingCredentialInternal(
      final UserSettingType userSettingType,
      final UserSettingId<?, ?> userSettingId,
      String viewId) {
    if (userSettingId.getEntityId() == null) {
      throw new IllegalArgumentException("transitionId cannot be null");
    }

    Credential credential = getUserSettingCredentialInternal(userSettingType, userSettingId, viewId);
    if (credential == null) {
      LOGGER.trace(
          "Cannot delete credential (entityId: {}, key: {}) because it does not exist",
          userSettingId.getEntityId(),
          userSettingId.getSettingKey());
      return;
    }

    deleteCredentialInternal(credential);
  }

  // Cluster related

  // viewId | settingKey | settingValue
  @Transactional
  public Credential saveUserSettingCredential(
      ManagedCluster managedCluster, String settingKey, String settingValue) {
    // Checked up front so that a null cluster is rejected with IllegalArgumentException before
    // getViewId is called.
    if (managedCluster == null) {
      throw new IllegalArgumentException("managedCluster cannot be null");
    }

    return saveUserSettingCredentialInternal(managedCluster.getViewId(), settingKey, settingValue);
  }

  @Transactional
  public void deleteUserSettingCredential(ManagedCluster managedCluster, String settingKey) {
    if (managedCluster == null) {
      throw new IllegalArgumentException("managedCluster cannot be null");
    }
    // Here the view id serves both as the entity id and as the viewId argument.
    String viewId = managedCluster.getViewId();

    deleteUserSettingCredentialInternal(
        UserSettingType.CLUSTER, UserSettingUtils.createUserSettingId(viewId, settingKey), viewId);
  }

  // private functions
  private Credential getUserSettingCredentialInternal(
      UserSettingType userSettingType, UserSettingId<?, ?> userSettingId, String viewId) {
    // Returns null instead of throwing when the row is absent.
    String name = CredentialHelper.getUserSettingCredentialName(userSettingType, userSettingId, viewId);
    return getCredentialInternal(name, CredentialType.USER_SETTING);
  }

  /**
   * Accepts a placeholder value. Anything isCredentialValue rejects yields null; otherwise the
   * prefix is stripped and the USER_SETTING row is resolved.
   */
  @Transactional
  @Override
  public Credential getRealUserSettingCredentialFromValue(String settingValue) {
    String credentialName = getCredentialNameFromValue(settingValue);
    if (credentialName == null) {
      return null;
    }

    return getRealCredentialInternal(credentialName, CredentialType.USER_SETTING);
  }

  /**
   * Shared by transition and command var saves. The variable name is the access key, so all vars
   * of one scope share a secret path under distinct keys.
   */
  private Credential saveVarCredentialInternal(
      final String name, final String varName, final String varValue, String relativeSecretPath) {
    // A value starting with the provider's secret engine is treated as a 'path:key' reference and
    // replaced by the stored secret. For example, with engine E, 'E/a/b:pw' reads path 'E/a/b' and
    // takes key 'pw'; a missing path or key yields null.
    Object value = varValue;
    // a value pointing into the vault is resolved to the stored secret
    if (vaultProvider != null && StringUtils.startsWith(varValue, vaultProvider.getSecretEngine())) {
      final int separator = varValue.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
      final String secretPath = varValue.substring(0, separator);
      value =
          Optional.ofNullable(vaultProvider.readSecret(secretPath))
              .orElse(Collections.emptyMap())
              .get(varValue.substring(separator + 1));
    }

    // Empty values are logged but still saved, as an empty string.
    if (value == null || StringUtils.isBlank(value.toString())) {
      LOGGER.error("Empty credential was saved for the variable {}!!", varName);
    }

    return saveCredential(
        name, CredentialType.VAR, varName, Optional.ofNullable(value).orElse("").toString(), relativeSecretPath);
  }

  @Transactional
  @Override
  public Credential saveVarCredential(Long transitionId, String varName, String varValue) {
    return saveVarCredentialInternal(transitionId, varName, varValue);
  }

  /**
   * Transition vars use the path transitions/<id>/vars with the raw id, and names of the form
   * transitions/<id>/vars/<varName>. For example, id 42 and var P give the name
   * transitions/42/vars/P.
   */
  public Credential saveVarCredentialInternal(Long transitionId, String varName, String varValue) {
    if (transitionId == null) {
      throw new IllegalArgumentException(TRANSITION_ID_CANNOT_BE_NULL);
    }

    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor = new StringSubstitutor(Map.of(TRANSITION_ID, transitionId));
      relativeSecretPath = substitutor.replace(TRANSITION_VARS_PATH_TEMPLATE);
    }

    String name = createTransitionVarCredentialName(transitionId, varName);

    return saveVarCredentialInternal(name, varName, varValue, relativeSecretPath);
  }

  private static String createTransitionVarCredentialName(Long transitionId, String varName) {
    StringSubstitutor substitutor =
        new StringSubstitutor(Map.of(TRANSITION_ID, transitionId, "varName", varName));
    return substitutor.replace(TRANSITION_VAR_CREDENTIAL_NAME_TEMPLATE);
  }

  /**
   * Unlike the path, the name uses the raw viewId.
   */
  private static String createClusterVarCredentialName(String viewId, Long cmdId, String varName) {
    StringSubstitutor substitutor =
        new StringSubstitutor(
            Map.of(VIEW_ID, viewId, "varName", varName, COMMAND_EXECUTION_ID, cmdId));
    return substitutor.replace(CLUSTER_COMMAND_VAR_CREDENTIAL_NAME_TEMPLATE);
  }

  // transitionId | varName
  @Transactional
  @Override
  public void deleteVarCredential(Long transitionId, String varName) {
    // Only transition vars can be deleted this way; command vars are addressed by view and
    // execution.
    Credential credential = getVarCredentialInternal(transitionId, varName);
    if (credential == null) {
      LOGGER.trace(
          "Cannot delete credential (transitionId: {}, var: {}) because it does not exist",
          transitionId,
          varName);
      return;
    }

    deleteCredentialInternal(credential);
  }

  @Transactional
  @Override
  public Credential getVarCredential(Long transitionId, String varName) {
    return getVarCredentialInternal(transitionId, varName);
  }

  private Credential getVarCredentialInternal(Long transitionId, String varName) {
    String name = createTransitionVarCredentialName(transitionId, varName);
    return getCredentialInternal(name, CredentialType.VAR);
  }

  /**
   * Masked lookup by placeholder value, returning the row as stored or null.
   */
  @Transactional
  public Credential getVarCredentialFromValue(String varValue) {
    String credentialName = getCredentialNameFromValue(varValue);
    if (credentialName == null) {
      return null;
    }

    return getCredentialInternal(credentialName, CredentialType.VAR);
  }

  // viewId | commandExecutionId | varName | varValue
  @Transactional
  @Override
  public Credential saveVarCredential(
      String viewId, Long commandExecutionId, String varName, String varValue) {
    // viewId must be present because both the path and the name embed it. Map.of throws
    // NullPointerException on null values, so a null commandExecutionId or varName fails in the
    // name builder.
    if (viewId == null) {
      throw new IllegalArgumentException("viewId cannot be null");
    }

    String relativeSecretPath = getClusterVarsRelativeSecretPath(viewId, commandExecutionId);

    String name = createClusterVarCredentialName(viewId, commandExecutionId, varName);

    return saveVarCredentialInternal(name, varName, varValue, relativeSecretPath);
  }

  private String getClusterVarsRelativeSecretPath(String viewId, Long commandExecutionId) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
          new StringSubstitutor(
              Map.of(VIEW_ID, CredentialUtils.formattedSecretPathPart(viewId), COMMAND_EXECUTION_ID, commandExecutionId));
      relativeSecretPath = substitutor.replace(CLUSTER_COMMAND_VARS_PATH_TEMPLATE);
    }
    return relativeSecretPath;
  }

  /**
   * Real lookup by placeholder value; null when the value is not a placeholder or no VAR row has
   * that name.
   */
  @Transactional
  @Override
  public Credential getRealVarCredentialFromValue(String varValue) {
    String credentialName = getCredentialNameFromValue(varValue);
    if (credentialName == null) {
      return null;
    }

    return getRealCredentialInternal(credentialName, CredentialType.VAR);
  }

  /**
   * Returns null for values isCredentialValue rejects; otherwise removes every
   * 'cma::credentials::' occurrence. For example, 'cma::credentials::clusters/v1/x' gives
   * 'clusters/v1/x'.
   */
  private String getCredentialNameFromValue(String value) {
    if (!isCredentialValue(value)) {
      return null;
    }

    return value.replace("cma::credentials::", "");
  }

  // cluster | hmsPassword
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  @Override
  public Credential saveHiveMetastoreDatabasePassword(final Cluster cluster, String hmsPassword) {
    // REQUIRES_NEW runs this in its own transaction, which commits or rolls back separately from
    // the caller's when called through the Spring proxy. A cluster without a HIVE service is
    // logged and yields null.
    try {
      String serviceName = SourceServiceUtils.findServiceNameByType(cluster, "HIVE");
      String viewId = ClusterUtils.createViewId(cluster);

      String relativeSecretPath = getClusterServicePathRelativeSecretPath(viewId, serviceName);
      String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);

      return saveCredential(
          name,
          CredentialType.SERVICE,
          // accessKey: fieldName
          // secretKey: hmsPassword
          HIVE_MS_DB_PWD,
          hmsPassword,
          relativeSecretPath);
    } catch (SourceServiceNotFoundException e) {
      LOGGER.error("An error occurred while saving hive metastore database credentials", e);
      return null;
    }
  }

  /**
   * Used by the migration with ids parsed from a stored name. Every exception, not only a missing
   * service, is logged and turned into null, so one failed move does not stop the loop.
   */
  private Credential updateHiveMetastoreDatabasePasswordInternal(
      String viewId, String serviceName, String hmsPassword) {
    try {
      String relativeSecretPath = getClusterServicePathRelativeSecretPath(viewId, serviceName);
      String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);

      return saveCredential(
          name,
          CredentialType.SERVICE,
          // accessKey: fieldName
          // secretKey: hmsPassword
          HIVE_MS_DB_PWD,
          hmsPassword,
          relativeSecretPath);
    } catch (Exception e) {
      LOGGER.error("Could not update Hive Metastore password: ", e);
      return null;
    }
  }

  /**
   * Builds the path clusters/<viewId>/services/<serviceName> with both parts formatted.
   */
  private String getClusterServicePathRelativeSecretPath(String viewId, String serviceName) {
    String relativeSecretPath = "";
    if (vaultProvider != null) {
      StringSubstitutor substitutor =
          new StringSubstitutor(Map.of(VIEW_ID, CredentialUtils.formattedSecretPathPart(viewId), "serviceName",
              CredentialUtils.formattedSecretPathPart(serviceName)));
      relativeSecretPath = substitutor.replace(CLUSTER_SERVICE_PATH_TEMPLATE);
    }
    return relativeSecretPath;
  }

  /**
   * Uses raw ids. For example, v1, hive1 and HMS_DB_PWD give
   * clusters/v1/services/hive1/HMS_DB_PWD, the form the migration regex parses.
   */
  private String getClusterServiceCredentialName(String viewId, String serviceName, String name) {
    StringSubstitutor substitutor =
        new StringSubstitutor(
            Map.of(VIEW_ID, viewId, "serviceName", serviceName, "name", name));
    return substitutor.replace(CLUSTER_SERVICE_NAME_TEMPLATE);
  }

  /**
   * Masked lookup; returns null when the cluster has no HIVE service or no row exists.
   */
  @Transactional
  @Override
  public Credential getHiveMetastoreDatabasePassword(Cluster cluster) {
    try {
      String serviceName = SourceServiceUtils.findServiceNameByType(cluster, "HIVE");
      String viewId = ClusterUtils.createViewId(cluster);

      String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);

      return getCredentialInternal(name, CredentialType.SERVICE);
    } catch (SourceServiceNotFoundException e) {
      LOGGER.error("An error occurred while retrieving hive metastore database credentials", e);
      return null;
    }
  }

  /**
   * Unlike the masked variant, this does not catch SourceServiceNotFoundException, so a cluster
   * without HIVE throws.
   */
  @Transactional
  @Override
  public Credential getRealHiveMetastoreDatabasePassword(Cluster cluster) {
    String serviceName = SourceServiceUtils.findServiceNameByType(cluster, "HIVE");
    String viewId = ClusterUtils.createViewId(cluster);

    String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);

    return getRealCredentialInternal(name, CredentialType.SERVICE);
  }

  @Transactional
  @Override
  public Credential getRealHiveMetastoreDatabasePasswordFromValue(String value) {
    String credentialName = getCredentialNameFromValue(value);
    if (credentialName == null) {
      return null;
    }

    return getRealCredentialInternal(credentialName, CredentialType.SERVICE);
  }

  /**
   * Returns the first REPLICATION_MANAGER_APP row, or null when none exists; saves through this
   * class leave a single row.
   */
  @Transactional(readOnly = true)
  public Credential getReplicationmanagerCredential(boolean real) {
    final List<Credential> credentialByType =
        getCredentialByType(CredentialType.REPLICATION_MANAGER_APP, real);
    if (CollectionUtils.isNotEmpty(credentialByType)) {
      return credentialByType.get(0);
    }

    return null;
  }

  /**
   * Get Replication Manager credential with agent-specific vault path if available.
   *
   * @param real whether to return real (unmasked) credential
   * @param agentInstanceId the agent instance ID for path resolution (can be null)
   * @return the credential with agent-specific vault path if applicable
   */
  @Transactional(readOnly = true)
  public Credential getReplicationmanagerCredential(boolean real, String agentInstanceId) {
    final Credential credential = getReplicationmanagerCredential(real);

    // Only masked credentials are redirected: a copy gets the agent path as its secretKey, and the
    // stored row is left untouched. A real request, a missing row, no path provider or no resolved
    // path all return the plain result.
    if (!real && credential != null && vaultCredentialPathProvider != null) {
      // For masked credentials, resolve agent-specific path
      final Optional<String> agentPath = vaultCredentialPathProvider.resolveAgentVaultPath(
          credential, agentInstanceId);

      if (agentPath.isPresent()) {
        final Credential clone = cloneCredential(credential);
        clone.setSecretKey(agentPath.get());
        return clone;
      }
    }

    return credential;
  }

  /**
   * Moves every PLAINTEXT row through the save method of its type, so each secret is written to
   * the provider and the row becomes a reference. Without a provider, rows go through the skip
   * test in saveCredential and throw SecurityException when it fails.
   */
  @Transactional
  public void moveExistingCredentialsToVault() {
    final List<Credential> credentialsInDB =
        credentialRepository.findAllByStoreType(CredentialStoreType.PLAINTEXT);

    final Map<CredentialType, List<Credential>> credentialsByType =
        credentialsInDB.stream().collect(Collectors.groupingBy(Credential::getType));

    credentialsByType.forEach(this::processCredentialsByType);
  }

  /**
   * Dispatches by type. A type not listed throws ApiException and stops the remaining groups; the
   * group order follows the HashMap built by groupingBy and is unspecified.
   */
  private void processCredentialsByType(
      CredentialType credentialType, List<Credential> credentials) {
    switch (credentialType) {
      case SSH_KEY ->
          credentials.forEach(
              credential ->
                  saveSshCredentialInternal(
                      credential.getName(), credential.getAccessKey(), credential.getSecretKey()));
      case SUDO_PASSWORD ->
          credentials.forEach(
              credential ->
                  saveSudoPasswordCredentialInternal(credential.getName(), credential.getSecretKey()));
      case SERVER ->
          credentials.forEach(
              credential ->
                  saveServerCredentialInternal(
                      credential.getName(), credential.getAccessKey(), credential.getSecretKey()));
      case COMMON ->
          credentials.forEach(
              credential ->
                  saveCommonCredentialInternal(
                      credential.getName(), credential.getAccessKey(), credential.getSecretKey()));
      case USER_SETTING -> credentials.forEach(this::processUserSettingCredential);
      case VAR -> credentials.forEach(this::processVarCredential);
      case SERVICE -> credentials.forEach(this::processServiceCredential);
      // Each Replication Manager row deletes all such rows before saving itself, so with several
      // plaintext rows only the last one processed remains.
      case REPLICATION_MANAGER_APP -> credentials.forEach(this::processReplicationmanagerCredential);
      default -> {
        LOGGER.error("Unknown credential type: {}", credentialType);
        throw new ApiException("Unknown credential type: " + credentialType);
      }
    }
  }

  /**
   * Recovers the entity id from the first segment after the prefix: 'transitions/42/x' gives 42
   * and 'clusters/v1/x' gives v1. Other names are left unchanged, and a non-numeric transition
   * segment throws NumberFormatException.
   */
  private void processUserSettingCredential(Credential credential) {
    if (credential.getName().startsWith(TRANSITIONS_PREFIX)) {
      String postfix = credential.getName().substring(TRANSITIONS_PREFIX.length());
      Long transitionId = Long.parseLong(postfix.split("/")[0]);
      saveUserSettingCredentialInternal(
          transitionId, credential.getAccessKey(), credential.getSecretKey());
    } else if (credential.getName().startsWith(CLUSTERS_PREFIX)) {
      String postfix = credential.getName().substring(CLUSTERS_PREFIX.length());
      String viewId = postfix.split("/")[0];
      saveUserSettingCredentialInternal(
          viewId, credential.getAccessKey(), credential.getSecretKey());
    }
  }

  /**
   * Transition vars are re-saved with the access key as the var name. Cluster command vars are
   * only deleted, and a PLAINTEXT row needs no provider cleanup.
   */
  private void processVarCredential(Credential credential) {
    if (credential.getName().startsWith(TRANSITIONS_PREFIX)) {
      String postfix = credential.getName().substring(TRANSITIONS_PREFIX.length());
      Long transitionId = Long.parseLong(postfix.split("/")[0]);
      saveVarCredentialInternal(
          transitionId, credential.getAccessKey(), credential.getSecretKey());
    } else if (credential.getName().startsWith(CLUSTERS_PREFIX)) {
      // command var credentials are not moved, they are deleted
      deleteCredentialInternal(credential);
    }
  }

  /**
   * Only Hive Metastore password rows under clusters/ with a non-blank secret are moved; others
   * stay PLAINTEXT. A row with the right prefix and key but a name the regex rejects throws
   * ApiException.
   */
  private void processServiceCredential(Credential credential) {
    if (credential.getName().startsWith(CLUSTERS_PREFIX)
        && credential.getAccessKey().equals(HIVE_MS_DB_PWD)
        && StringUtils.isNotBlank(credential.getSecretKey())) {
      final Pattern regex = Pattern.compile(CLUSTER_SERVICE_NAME_HIVE_MS_DB_PATTERN);
      final Matcher matcher = regex.matcher(credential.getName());
      if (!matcher.matches()) {
        throw new ApiException("Could not move Hive Metastore Password to the Vault");
      }

      String clusterViewId = matcher.group(1);
      String serviceName = matcher.group(2);

      updateHiveMetastoreDatabasePasswordInternal(
          clusterViewId, serviceName, credential.getSecretKey());
    }
  }

  /**
   * Seeds the Replication Manager credential from application properties only when none is stored
   * and a URL is configured; the save also publishes a CredentialChangedEvent.
   */
  @Transactional
  public void loadDefaultCredentials() {
    if (CollectionUtils.isEmpty(getCredentialByType(CredentialType.REPLICATION_MANAGER_APP, false))
        && StringUtils.isNotBlank(applicationProperties.getRmAppAccess().getUrl())) {
      LOGGER.debug(
          "Creating RM App credential from application properties. URL: {}, user: {}",
          applicationProperties.getRmAppAccess().getUrl(),
          applicationProperties.getRmAppAccess().getUsername());
      saveReplicationmanagerCredential(
          applicationProperties.getRmAppAccess().getUrl(),
          applicationProperties.getRmAppAccess().getUsername(),
          applicationProperties.getRmAppAccess().getPassword());
    }
  }

  /**
   * Migrates all INTERNAL_KEYSTORE-stored credentials from the internal keystore provider into the now-active
   * Vault provider. For each credential the secrets are read from the keystore, written to Vault at
   * the same path, and then deleted from the keystore.
   *
   * @param keystoreProvider the keystore-backed provider that still holds the old credentials
   */
  public void migrateKeystoreToVault(InternalKeystoreVaultProvider keystoreProvider) {
    // Only rows marked INTERNAL_KEYSTORE are migrated. Their repository entries, including store
    // type and reference, are not changed here, and later reads go through vaultProvider at the
    // same path.
    List<Credential> keystoreCreds = credentialRepository.findAllByStoreType(CredentialStoreType.INTERNAL_KEYSTORE);
    if (keystoreCreds.isEmpty()) {
      LOGGER.debug("No keystore-backed credentials to migrate");
      return;
    }

    LOGGER.info("Migrating {} credential(s) from local keystore to Vault", keystoreCreds.size());

    for (Credential credential : keystoreCreds) {
      final String secretKey = credential.getSecretKey();
      final int sep = secretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
      // sep of 0 means an empty path and -1 means no separator; both cases are skipped.
      if (sep <= 0) {
        LOGGER.warn("Skipping credential '{}' with unexpected secretKey format", credential.getName());
        continue;
      }

      final String path = secretKey.substring(0, sep);
      // The whole secret at the path is copied, so rows sharing a path are moved together with the
      // first of them.
      Map<String, Object> secrets = keystoreProvider.readSecret(path);
      if (secrets.isEmpty()) {
        LOGGER.warn("No secrets found in keystore at path '{}' for credential '{}'; skipping", path, credential.getName());
        continue;
      }

      // Write (or patch) the secrets into the active Vault provider
      if (vaultProvider.exists(path)) {
        // Patching keeps keys already present at that path in the active provider.
        vaultProvider.patchSecret(path, secrets);
      } else {
        vaultProvider.writeSecret(path, secrets);
      }

      // Remove from the keystore only after a successful write to Vault
      keystoreProvider.deleteSecret(path);

      LOGGER.debug("Migrated credential '{}' from keystore path '{}'", credential.getName(), path);
    }
  }

  /**
   * Checks whether the internal keystore file exists at the configured path and, if so, migrates
   * all credentials stored in it to the currently active Vault provider and then deletes the file.
   * If the file does not exist, or no keystore password is set, this method does nothing.
   */
  @org.springframework.transaction.annotation.Transactional
  public void migrateInternalKeystoreToVaultIfPresent() {
    // The steps run in order: file check, password check, migration, deletion. The file is deleted
    // only after migrateKeystoreToVault returns without an exception.
    String keystorePath = applicationProperties.getInternalKeystore()
        .resolveKeystorePath(applicationProperties.getData().getDir());

    if (!Files.exists(Path.of(keystorePath))) {
      return;
    }

    LOGGER.info("Internal keystore found at '{}'; migrating secrets to Vault", keystorePath);

    String password = applicationProperties.getInternalKeystore().getPassword();
    // A missing password leaves the file in place, untouched.
    if (password == null || password.isBlank()) {
      LOGGER.warn("CMA_INTERNAL_KEYSTORE_PASSWORD not set; skipping internal keystore to Vault migration");
      return;
    }

    String namespace = applicationProperties.getVaultInstance().getNamespace();
    // A separate keystore-backed provider reads the old file while vaultProvider receives the
    // secrets; the namespace comes from the Vault instance settings.
    InternalKeystoreVaultProvider keystoreProvider = new InternalKeystoreVaultProvider(
        keystorePath, password, namespace);

    migrateKeystoreToVault(keystoreProvider);

    // Delete the keystore file now that all secrets have been saved to Vault
    try {
      // A deletion failure is logged, not thrown, so the migrated secrets and the caller's
      // transaction are unaffected.
      Files.delete(Path.of(keystorePath));
      LOGGER.info("Deleted internal keystore after successful migration to Vault: {}", keystorePath);
    } catch (Exception e) {
      LOGGER.error("Failed to delete internal keystore '{}' after migration; delete it manually", keystorePath, e);
    }
  }

}

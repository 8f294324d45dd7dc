/*
 * Keeps credentials keyed by name and type in a repository. Each secret is stored either in the
 * row itself or, when a vault provider is configured, in a vault secret whose path and entry key
 * are written into the row's secret field as "path:key". Every typed save method builds a
 * credential name, and with a vault also a relative secret path, from string templates, then hands
 * both to one shared save routine that skips unchanged credentials and otherwise writes the vault
 * entry and the row. Reads of a "real" credential work on a copy and resolve the vault reference
 * back to the secret value. A migration pass re-saves database-stored credentials through the same
 * typed save methods so they move into the vault.
 */
package com.wellerix.migration.cma.core.credentials;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.credentials.VaultProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.settings.UserSettingDefaultDataProvider;
import com.wellerix.migration.cma.core.utils.ClusterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CredentialService implements CredentialProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(CredentialService.class);

    public static final String CREDENTIALS_PATH = "credentials";
    public static final String SECRET_PATH_KEY_SEPARATOR = ":";

    /**
     * Used by formattedSecretPathPart to turn every ':' and '/' in an identifier into '_', so a
     * value such as a URL stays a single vault path segment.
     */
    private static final Pattern SECRET_PATH_PATTERN = Pattern.compile("[:/]");
    /**
     * Relative vault paths. StringSubstitutor fills the placeholders, and saveCredential then
     * prefixes the result with CREDENTIALS_PATH and '/'.
     */
    private static final String COMMON_PATH_TEMPLATE = "commons/${name}";
    private static final String SERVER_PATH_TEMPLATE = "servers/${serverUrl}";
    public static final String CLUSTERS_PREFIX = "clusters/";
    public static final String TRANSITIONS_PREFIX = "transitions/";
    /**
     * All vault paths and names for one cluster view share the clusters/{viewId}/ prefix, which
     * the migration code splits on '/' to recover the viewId.
     */
    private static final String CLUSTER_SSH_KEY_PATH_TEMPLATE = CLUSTERS_PREFIX + "${viewId}/ssh";
    private static final String CLUSTER_SERVICE_PATH_TEMPLATE = CLUSTERS_PREFIX + "${viewId}/services/${serviceName}";
    private static final String CLUSTER_USER_SETTINGS_PATH_TEMPLATE = CLUSTERS_PREFIX + "${viewId}/user-settings";
    private static final String CLUSTER_COMMAND_USER_SETTINGS_PATH_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/user-settings";

    private static final String CLUSTER_COMMAND_VARS_PATH_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/vars";

    private static final String TRANSITION_USER_SETTINGS_PATH_TEMPLATE =
            TRANSITIONS_PREFIX + "${transitionId}/user-settings";
    private static final String TRANSITION_VARS_PATH_TEMPLATE = TRANSITIONS_PREFIX + "${transitionId}/vars";

    private static final String HIVE_MS_DB_PWD = "HMS_DB_PWD";

    /**
     * Credential names are built from the raw identifiers, unlike vault paths. A viewId containing
     * '/' or ':' appears unchanged in the name, while its vault path uses the '_'-replaced form.
     */
    private static final String CLUSTER_USER_SETTING_CREDENTIAL_NAME_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/user-settings/${settingKey}";

    private static final String CLUSTER_COMMAND_USER_SETTING_CREDENTIAL_NAME_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/user-settings/${settingKey}";

    private static final String CLUSTER_COMMAND_VAR_CREDENTIAL_NAME_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/commands/${commandExecutionId}/vars/${varName}";

    private static final String TRANSITION_USER_SETTING_CREDENTIAL_NAME_TEMPLATE =
            TRANSITIONS_PREFIX + "${transitionId}/user-settings/${settingKey}";

    private static final String TRANSITION_VAR_CREDENTIAL_NAME_TEMPLATE =
            TRANSITIONS_PREFIX + "${transitionId}/vars/${varName}";

    private static final String CLUSTER_SERVICE_NAME_TEMPLATE =
            CLUSTERS_PREFIX + "${viewId}/services/${serviceName}/${name}";


    /**
     * Anchored pattern for a Hive Metastore password name. Group 1 captures the viewId and group 2
     * the service name, each a single segment without '/'; for example
     * "clusters/v1/services/hive1/HMS_DB_PWD" yields v1 and hive1.
     */
    private static final String CLUSTER_SERVICE_NAME_HIVE_MS_DB_PATTERN =
            "^" + CLUSTERS_PREFIX + "([^/]+)/services/([^/]+)/" + HIVE_MS_DB_PWD + "$";

    private final CredentialRepository credentialRepository;
    private final CpClient cpClient;
    private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;
    /**
     * May be null. Its presence decides on every save whether the secret goes to the vault or
     * stays in the repository row; without it, vault-stored secrets are returned as their raw
     * reference.
     */
    private final VaultProvider vaultProvider;

    public CredentialService(CredentialRepository credentialRepository, CpClient cpClient,
                             UserSettingDefaultDataProvider userSettingDefaultDataProvider,
                             @Nullable VaultProvider vaultProvider) {
        this.credentialRepository = credentialRepository;
        this.cpClient = cpClient;
        this.userSettingDefaultDataProvider = userSettingDefaultDataProvider;
        this.vaultProvider = vaultProvider;
    }

    @Transactional(readOnly = true)
    public List<Credential> getCredentials() {
        return credentialRepository.findAll();
    }

    /**
     * Looks up by the composite key of name and type, so the same name can exist once per type.
     * Throws CredentialNotFoundException, whereas the getCredential variants return null.
     */
    @Transactional(readOnly = true)
    public Credential findCredential(String name, CredentialType type) {
        final var credentialId = CredentialPK.builder().name(name).type(type).build();
        return credentialRepository.findById(credentialId)
                .orElseThrow(() -> new CredentialNotFoundException(credentialId));
    }

    /**
     * Returns the row as stored, so for a vault-stored credential the secret key is still the
     * "path:key" reference, not the secret value.
     */
    @Override
    @Transactional(readOnly = true)
    public Credential getCredential(String name, CredentialType type) {
        try {
            return findCredential(name, type);
        } catch (CredentialNotFoundException credentialNotFoundException) {
            return null;
        }
    }

    /**
     * Resolves the secret value through the private overload; a missing credential yields null
     * rather than an exception.
     */
    @Override
    @Transactional(readOnly = true)
    public Credential getRealCredential(String name, CredentialType type) {
        try {
            final Credential credential = findCredential(name, type);
            return getRealCredential(credential);
        } catch (CredentialNotFoundException credentialNotFoundException) {
            return null;
        }
    }

    /**
     * Works on a copy so the entity returned by the repository keeps its stored reference. A vault
     * secret key is split at its last ':' into path and entry key, so
     * "credentials/servers/h_8443:admin" gives path "credentials/servers/h_8443" and key "admin".
     * If the read returns null or lacks that entry, the reference string itself comes back as the
     * secret. Without a vault provider the reference is returned unchanged, with a warning.
     */
    private Credential getRealCredential(Credential credential) {
        final Credential clonedCredential = cloneCredential(credential);
        if (clonedCredential.getStoreType() == CredentialStoreType.VAULT) {
            String secretKeyValue;
            if (vaultProvider == null) {
                secretKeyValue = clonedCredential.getSecretKey();
                LOGGER.warn("No vault provider found!!");
            } else {
                String clonedSecretKey = clonedCredential.getSecretKey();

                // Stored vault secret keys are expected to hold at least one ':'. Splitting at the
                // last one lets the path part contain ':' itself, while the part after it is the
                // access key that saveCredential used as the entry name.
                final int separatorIndex = clonedSecretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
                final String secretPath = clonedSecretKey.substring(0, separatorIndex);
                final String secretKey = clonedSecretKey.substring(separatorIndex + 1);
                LOGGER.trace("get secret {} on path {} for Credential(name: {})", secretKey, secretPath,
                        credential.getName());
                secretKeyValue = Optional.ofNullable(vaultProvider.readSecret(secretPath))
                        .orElse(Collections.emptyMap())
                        .getOrDefault(secretKey, clonedSecretKey)
                        .toString();
            }
            clonedCredential.setSecretKey(secretKeyValue);
        }
        return clonedCredential;
    }

    /**
     * Field-by-field copy of the five values this service reads and writes. It lets secrets be
     * resolved without touching the loaded entity and builds the comparison value in
     * saveCredential.
     */
    private Credential cloneCredential(Credential credential) {
        return Credential.builder()
                .name(credential.getName())
                .type(credential.getType())
                .accessKey(credential.getAccessKey())
                .secretKey(credential.getSecretKey())
                .storeType(credential.getStoreType())
                .build();
    }

    /**
     * Common write path for every credential type. An existing row with this name and type is
     * reused, otherwise a new one is built, so repeated saves update rather than duplicate.
     * Writing is skipped only when access and secret are unchanged and the store type already
     * matches the current setup (database without vault, vault with vault). As a result, a
     * database row is rewritten into the vault once a provider exists. A new credential has no
     * resolved counterpart and is always written.
     */
    private Credential saveCredential(String name, CredentialType type, String accessKey, String secretKey,
                                      String relativeSecretPath) {
        final Credential credential = Optional.ofNullable(getCredential(name, type))
                .orElseGet(() -> Credential.builder().name(name).type(type).accessKey(accessKey).build());

        final Credential modifiedCredential = cloneCredential(credential);
        modifiedCredential.setSecretKey(secretKey);
        modifiedCredential.setAccessKey(accessKey);

        // Resolving here compares against the secret value rather than the vault reference, so
        // re-saving the same password is detected as unchanged.
        final Credential realCredential = getRealCredential(name, type);

        if (Objects.equals(modifiedCredential, realCredential) &&
                Objects.equals(modifiedCredential.getAccessKey(), realCredential.getAccessKey()) &&
                Objects.equals(modifiedCredential.getSecretKey(), realCredential.getSecretKey()) &&
                (Objects.equals(realCredential.getStoreType(), CredentialStoreType.DATABASE) &&
                        vaultProvider == null ||
                        Objects.equals(realCredential.getStoreType(), CredentialStoreType.VAULT) &&
                                vaultProvider != null)) {
            LOGGER.trace("Skip saving credentials as they have not changed! name: {}, type: {}", name, type);
            // Returns the loaded entity, whose secret is still the stored reference when the
            // credential lives in the vault.
            return credential;
        }
        if (vaultProvider != null) {
            final String path = CREDENTIALS_PATH + "/" + relativeSecretPath;
            final String secretPath;
            if (vaultProvider.exists(path)) {
                secretPath = vaultProvider.patchSecret(path, Map.of(accessKey, secretKey == null ? "" : secretKey));
            } else {
                secretPath = vaultProvider.writeSecret(path, Map.of(accessKey, secretKey == null ? "" : secretKey));
            }

            // The row keeps only the reference: the path returned by the vault call, ':', then the
            // access key used as entry name. getRealCredential and deleteCredential split this
            // apart again.
            credential.setSecretKey(secretPath + SECRET_PATH_KEY_SEPARATOR + accessKey);
            credential.setAccessKey(accessKey);
            credential.setStoreType(CredentialStoreType.VAULT);
        } else {
            // Without a vault, the secret value itself is kept in the row.
            credential.setSecretKey(secretKey);
            credential.setAccessKey(accessKey);
            credential.setStoreType(CredentialStoreType.DATABASE);
        }
        LOGGER.trace("saved credentialId: {}", credential.getId());
        // saveAndFlush pushes the row to the database within the current transaction before
        // returning, so constraint errors surface here.
        return credentialRepository.saveAndFlush(credential);
    }

    /**
     * Removes the credential of this name under every type, each through deleteCredential so vault
     * entries are cleaned up as well.
     */
    @Transactional
    public void deleteCredentials(String name) {
        credentialRepository.findAllByName(name).forEach(this::deleteCredential);
    }

    /**
     * Several credentials can share one vault secret, for example all user settings of a
     * transition with one entry per setting key. So only this credential's entry is removed and
     * the secret is written back, or deleted once no entry is left. Without a vault provider the
     * vault entry is left in place with a warning. The row is deleted in every case.
     */
    @Transactional
    public void deleteCredential(Credential credential) {
        if (credential.getStoreType() == CredentialStoreType.VAULT) {
            if (vaultProvider == null) {
                LOGGER.warn("No vault provider found to delete the credential (name: {}, type: {})!",
                        credential.getName(), credential.getType());
            } else {
                final String credentialSecretKey = credential.getSecretKey();
                final int separatorIndex = credentialSecretKey.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
                final String secretPath = credentialSecretKey.substring(0, separatorIndex);
                final String secretKey = credentialSecretKey.substring(separatorIndex + 1);

                final Map<String, Object> secrets = vaultProvider.readSecret(secretPath);
                secrets.remove(secretKey);
                if (secrets.isEmpty()) {
                    vaultProvider.deleteSecret(secretPath);
                    LOGGER.trace("deleted secret {}", secretPath);
                } else {
                    vaultProvider.writeSecret(secretPath, secrets);
                    LOGGER.trace("deleted key {} from secret {}", secretKey, secretPath);
                }
            }
        }

        credentialRepository.deleteById(credential.getId());
        LOGGER.trace("deleted credentialId: {}", credential.getId());
    }

    /**
     * With real set, each returned credential is a resolved copy; otherwise the stored rows are
     * returned as they are.
     */
    @Transactional(readOnly = true)
    public List<Credential> getCredentialByType(CredentialType type, boolean real) {
        List<Credential> credentials = credentialRepository.findAllByType(type);

        if (real) {
            credentials = credentials.stream().map(this::getRealCredential)
                    .toList();
        }
        return credentials;
    }

    /**
     * The relative path is only built when a vault exists, because saveCredential uses it only on
     * that branch. The server URL itself is the credential name.
     */
    @Override
    @Transactional
    public Credential saveServerCredential(String serverUrl, String accessKey, String secretKey) {
        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("serverUrl", formattedSecretPathPart(serverUrl)));
            relativeSecretPath = substitutor.replace(SERVER_PATH_TEMPLATE);
        }
        return saveCredential(serverUrl, CredentialType.SERVER, accessKey, secretKey, relativeSecretPath);
    }

    /**
     * Example: viewId "a/b:c" becomes "a_b_c".
     */
    public static String formattedSecretPathPart(String path) {
        return SECRET_PATH_PATTERN.matcher(path).replaceAll("_");
    }

    /**
     * When no stored credential exists, falls back to defaults keyed by fallbackId, which serves
     * as the cluster type id prefix. With real set, the null from getRealCredential is turned into
     * the same exception so both branches share the fallback. If no default exists either,
     * CredentialNotFoundException reaches the caller.
     */
    @Transactional(readOnly = true)
    public Credential getServerCredential(String serverUrl, String fallbackId, boolean real) {
        try {
            final CredentialType credentialType = CredentialType.SERVER;
            if (real) {
                return Optional.ofNullable(getRealCredential(serverUrl, credentialType))
                        .orElseThrow(() -> new CredentialNotFoundException(
                                CredentialPK.builder().name(serverUrl).type(credentialType).build()));
            } else {
                return findCredential(serverUrl, credentialType);
            }
        } catch (CredentialNotFoundException e) {
            return getDefaultServerCredential(serverUrl, fallbackId);
        }
    }

    /**
     * Builds a credential from user setting defaults rather than the repository, and never saves
     * it. For clusterTypeId "T" it tries "T_USERNAME"/"T_PASSWORD" first, then
     * "T_ACCESS_KEY"/"T_PRIVATE_KEY", taking the first pair whose two values are both non-blank; a
     * missing default counts as blank. The name falls back to clusterTypeId when serverUrl is
     * null. In that case the thrown exception's key has an empty name and no type.
     */
    private Credential getDefaultServerCredential(String serverUrl, String clusterTypeId) {
        return Stream.of(
                        Pair.of("USERNAME", "PASSWORD"),
                        Pair.of("ACCESS_KEY", "PRIVATE_KEY")
                )
                .map(postfixes -> Pair.of(clusterTypeId + "_" + postfixes.getLeft(),
                        clusterTypeId + "_" + postfixes.getRight()))
                .map(keys -> Pair.of(
                        Optional.ofNullable(userSettingDefaultDataProvider.getUserSettingDefault(keys.getLeft()))
                                .orElse("").toString(),
                        Optional.ofNullable(userSettingDefaultDataProvider.getUserSettingDefault(keys.getRight()))
                                .orElse("").toString()
                ))
                .filter(values -> StringUtils.isNotBlank(values.getLeft())
                        && StringUtils.isNotBlank(values.getRight()))
                .map(values -> Credential.builder()
                        .name(serverUrl == null ? clusterTypeId : serverUrl)
                        .type(CredentialType.SERVER)
                        .accessKey(values.getLeft())
                        .secretKey(values.getRight())
                        .build())
                .findFirst()
                .orElseThrow(() -> new CredentialNotFoundException(
                        CredentialPK.builder().name(Optional.ofNullable(serverUrl).orElse("")).build()));
    }

    @Transactional
    public void deleteServerCredential(String serverUrl) {
        final Optional<Credential> credential = credentialRepository
                .findById(CredentialPK.builder().name(serverUrl).type(CredentialType.SERVER).build());
        credential.ifPresent(this::deleteCredential);
    }

    @Transactional(readOnly = true)
    public List<Credential> getServerCredentials(boolean real) {
        // Copied into a mutable list because getCredentialByType may return an unmodifiable toList
        // result.
        final List<Credential> credentials = new ArrayList<>(getCredentialByType(CredentialType.SERVER, real));
        // Appends one unsaved default credential, named after the type id, for each target and
        // source type id that has complete defaults. Type ids without defaults are dropped through
        // the null filter.
        credentials.addAll(Stream.concat(Stream.of(TargetTypeId.values()).map(TargetTypeId::name),
                        Stream.of(SourceTypeId.values()).map(SourceTypeId::name))
                .map(clusterTypeId -> {
                    try {
                        return getDefaultServerCredential(null, clusterTypeId);
                    } catch (CredentialNotFoundException e) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList());
        return credentials;
    }

    /**
     * The credential name is the viewId itself, with the SSH user as access key and the key as
     * secret.
     */
    @Override
    @Transactional
    public Credential saveSshCredential(String viewId, String sshUser, String sshKey) {
        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor = new StringSubstitutor(Map.of("viewId", formattedSecretPathPart(viewId)));
            relativeSecretPath = substitutor.replace(CLUSTER_SSH_KEY_PATH_TEMPLATE);
        }
        return saveCredential(viewId, CredentialType.SSH_KEY, sshUser, sshKey, relativeSecretPath);
    }

    @Override
    @Transactional
    public Credential getSshCredential(String viewId) {
        return getCredential(viewId, CredentialType.SSH_KEY);
    }

    @Override
    @Transactional
    public Credential getRealSshCredential(String viewId) {
        return getRealCredential(viewId, CredentialType.SSH_KEY);
    }


    /**
     * Also used for cloud storage keys, where the name is the storage base location reported by
     * the control plane.
     */
    @Override
    @Transactional
    public Credential saveCommonCredential(String name, String accessKey, String secretKey) {
        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor = new StringSubstitutor(Map.of("name", formattedSecretPathPart(name)));
            relativeSecretPath = substitutor.replace(COMMON_PATH_TEMPLATE);
        }
        return saveCredential(name, CredentialType.COMMON, accessKey, secretKey, relativeSecretPath);
    }

    /**
     * Stores a COMMON credential named after the cloud storage base location the control plane
     * reports for the target cluster, so clusters with the same base location share one
     * credential. Returns null with a warning when the location is blank. Null keys are stored as
     * empty strings.
     */
    @Transactional
    public Credential addCloudStorageCredential(TargetServer targetServer, String targetClusterId, String accessKey,
                                                String secretKey) {
        String cloudStorageBase = getCloudStorageBase(targetServer, targetClusterId);

        if (StringUtils.isBlank(cloudStorageBase)) {
            LOGGER.warn("Failed to store cloud storage credentials for cluster {} because no cloud storage is " +
                    "assigned!", targetClusterId);
            return null;
        }

        return saveCommonCredential(cloudStorageBase,
                Optional.ofNullable(accessKey).orElse(""),
                Optional.ofNullable(secretKey).orElse(""));
    }

    /**
     * Control plane client errors are rethrown as ApiException carrying the client's message.
     */
    private String getCloudStorageBase(TargetServer targetServer, String targetClusterId) {
        try {
            return cpClient.getCloudStorageBaseLocation(BasicAuthRestServerFactory.create(targetServer),
                    CpClient.ClusterType.DATAHUB, targetClusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Queries the control plane on each call. A missing credential returns null, but control plane
     * failures still propagate as ApiException.
     */
    @Transactional
    public Credential getCloudStorageCredential(TargetServer targetServer, String targetClusterId) {
        try {
            final String cloudStorageBase = getCloudStorageBase(targetServer, targetClusterId);
            return findCredential(cloudStorageBase, CredentialType.COMMON);
        } catch (CredentialNotFoundException e) {
            return null;
        }
    }

    @Transactional
    public void deleteCloudStorageCredential(TargetServer targetServer, String targetClusterId) {
        final Credential credential = getCloudStorageCredential(targetServer, targetClusterId);
        if (credential == null) {
            LOGGER.trace("Cannot delete credential because it does not exist! targetServerId: {}, targetClusterId: {}",
                    targetServer.getId(), targetClusterId);
            return;
        }
        deleteCredential(credential);
    }

    /**
     * Names follow transitions/{transitionId}/user-settings/{settingKey}, and the setting key is
     * the access key, so all settings of one transition are entries of the single vault secret
     * transitions/{transitionId}/user-settings. Example: transitionId 42 and key "K" give the name
     * "transitions/42/user-settings/K".
     */
    @Override
    @Transactional
    public Credential saveUserSettingCredential(Long transitionId, String settingKey, String settingValue) {
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId cannot be null");
        }

        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("transitionId", formattedSecretPathPart(transitionId.toString())));
            relativeSecretPath = substitutor.replace(TRANSITION_USER_SETTINGS_PATH_TEMPLATE);
        }
        final String name = createTransitionUserSettingCredentialName(transitionId, settingKey);
        return saveCredential(name, CredentialType.USER_SETTING, settingKey, settingValue, relativeSecretPath);
    }

    @Override
    @Transactional
    public Credential saveUserSettingCredential(String viewId, String settingKey, String settingValue) {
        return saveUserSettingCredential(viewId, null, settingKey, settingValue);
    }

    /**
     * With commandExecutionId the credential is scoped to one command run under the view; without
     * it, to the view. Map.of rejects null values, which is why commandExecutionId goes into a
     * separate substitution map only when present.
     */
    @Override
    @Transactional
    public Credential saveUserSettingCredential(String viewId, Long commandExecutionId, String settingKey,
                                                String settingValue) {
        if (viewId == null) {
            throw new IllegalArgumentException("viewId cannot be null");
        }

        String relativeSecretPath = "";
        if (vaultProvider != null) {
            // Only the vault path uses the '_'-replaced viewId; the name built below keeps the raw
            // one.
            final String formattedViewId = formattedSecretPathPart(viewId);
            if (commandExecutionId != null) {
                final StringSubstitutor substitutor =
                        new StringSubstitutor(Map.of("viewId", formattedViewId, "commandExecutionId",
                                commandExecutionId));
                relativeSecretPath = substitutor.replace(CLUSTER_COMMAND_USER_SETTINGS_PATH_TEMPLATE);
            } else {
                final StringSubstitutor substitutor = new StringSubstitutor(Map.of("viewId", formattedViewId));
                relativeSecretPath = substitutor.replace(CLUSTER_USER_SETTINGS_PATH_TEMPLATE);
            }
        }

        final String name = createClusterUserSettingCredentialName(viewId, commandExecutionId, settingKey);
        return saveCredential(name, CredentialType.USER_SETTING, settingKey, settingValue, relativeSecretPath);
    }

    /**
     * Null transitionId is rejected before the name template is filled, and a missing credential
     * is only logged.
     */
    @Transactional
    public void deleteUserSettingCredential(Long transitionId, String settingKey) {
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId cannot be null");
        }

        final Credential credential = getUserSettingCredential(transitionId, settingKey);
        if (credential == null) {
            LOGGER.trace("Cannot delete credential (transitionId: {}, key: {}) because it does not exist",
                    transitionId, settingKey);
            return;
        }
        deleteCredential(credential);
    }

    /**
     * Delegates with the target's viewId, so target settings are stored as view-level cluster
     * settings without command scope.
     */
    @Transactional
    public Credential saveUserSettingCredential(Target target, String settingKey, String settingValue) {
        if (target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }
        return saveUserSettingCredential(target.getViewId(), settingKey, settingValue);
    }

    @Transactional
    public void deleteUserSettingCredential(Target target, String settingKey) {
        if (target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }
        deleteUserSettingCredential(target.getViewId(), settingKey);
    }

    @Override
    @Transactional
    public void deleteUserSettingCredential(String viewId, String settingKey) {
        deleteUserSettingCredential(viewId, null, settingKey);
    }

    @Override
    @Transactional
    public void deleteUserSettingCredential(String viewId, Long commandExecutionId, String settingKey) {
        final Credential credential = getUserSettingCredential(viewId, commandExecutionId, settingKey);
        if (credential == null) {
            LOGGER.trace("Cannot delete credential (viewId: {}, key: {}) because it does not exist", viewId, settingKey);
            return;
        }
        deleteCredential(credential);
    }

    /**
     * Package-private lookups returning the stored row, or null when absent. The name is built by
     * the same helper as on save, so both sides agree.
     */
    @Transactional
    Credential getUserSettingCredential(String viewId, Long commandExecutionId, String settingKey) {
        final String name = createClusterUserSettingCredentialName(viewId, commandExecutionId, settingKey);
        return getCredential(name, CredentialType.USER_SETTING);
    }

    @Transactional
    Credential getUserSettingCredential(Long transitionId, String settingKey) {
        final String name = createTransitionUserSettingCredentialName(transitionId, settingKey);
        return getCredential(name, CredentialType.USER_SETTING);
    }

    private static String createTransitionUserSettingCredentialName(Long transitionId, String settingKey) {
        final StringSubstitutor substitutor =
                new StringSubstitutor(Map.of("transitionId", transitionId, "settingKey", settingKey));
        return substitutor.replace(TRANSITION_USER_SETTING_CREDENTIAL_NAME_TEMPLATE);
    }

    /**
     * Produces clusters/{viewId}/commands/{id}/user-settings/{key} or
     * clusters/{viewId}/user-settings/{key}. For viewId "v1" and key "K" without a command id, the
     * result is "clusters/v1/user-settings/K".
     */
    private static String createClusterUserSettingCredentialName(String viewId, Long commandExecutionId,
                                                                 String settingKey) {
        if (commandExecutionId != null) {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("viewId", viewId, "settingKey", settingKey, "commandExecutionId",
                            commandExecutionId));
            return substitutor.replace(CLUSTER_COMMAND_USER_SETTING_CREDENTIAL_NAME_TEMPLATE);
        } else {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("viewId", viewId, "settingKey", settingKey));
            return substitutor.replace(CLUSTER_USER_SETTING_CREDENTIAL_NAME_TEMPLATE);
        }
    }

    /**
     * Accepts a setting value that may be a credential marker; values that fail the marker check
     * give null instead of an error.
     */
    @Override
    @Transactional
    public Credential getRealUserSettingCredentialFromValue(String settingValue) {
        final String credentialName = getCredentialNameFromValue(settingValue);
        if (credentialName == null) {
            return null;
        }
        return getRealCredential(credentialName, CredentialType.USER_SETTING);
    }

    /**
     * When a vault exists and the value begins with the vault's secret engine prefix, it is read
     * as a "path:key" reference and replaced by the secret it points to before saving; an
     * unresolved reference becomes null. A null or blank result is logged as an error but still
     * saved, as an empty string. The variable name becomes the access key.
     */
    @Transactional
    Credential saveVarCredential(String name, String varName, String varValue, String relativeSecretPath) {
        Object value = varValue;
        if (vaultProvider != null && StringUtils.startsWith(varValue, vaultProvider.getSecretEngine())) {
            final int separator = varValue.lastIndexOf(SECRET_PATH_KEY_SEPARATOR);
            final String secretPath = varValue.substring(0, separator);
            value = Optional.ofNullable(vaultProvider.readSecret(secretPath)).orElse(Collections.emptyMap())
                    .get(varValue.substring(separator + 1));
        }
        if (value == null || StringUtils.isBlank(value.toString())) {
            // Log error here if credentials are blank
            LOGGER.error("Empty credential was saved for the variable {}!!", varName);
        }
        return saveCredential(name, CredentialType.VAR, varName,
                Optional.ofNullable(value).orElse("").toString(), relativeSecretPath);
    }

    @Override
    @Transactional
    public Credential saveVarCredential(Long transitionId, String varName, String varValue) {
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId cannot be null");
        }

        String relativeSecretPath = "";
        if (vaultProvider != null) {
            // Unlike the other paths, transitionId is inserted without '_'-replacement; a Long's
            // text holds no '/' or ':'.
            final StringSubstitutor substitutor = new StringSubstitutor(Map.of("transitionId", transitionId));
            relativeSecretPath = substitutor.replace(TRANSITION_VARS_PATH_TEMPLATE);
        }

        final String name = createTransitionVarCredentialName(transitionId, varName);
        return saveVarCredential(name, varName, varValue, relativeSecretPath);
    }

    private static String createTransitionVarCredentialName(Long transitionId, String varName) {
        final StringSubstitutor substitutor =
                new StringSubstitutor(Map.of("transitionId", transitionId, "varName", varName));
        return substitutor.replace(TRANSITION_VAR_CREDENTIAL_NAME_TEMPLATE);
    }

    /**
     * Always uses the command-scoped template, and Map.of requires commandExecutionId to be
     * non-null here.
     */
    private static String createClusterVarCredentialName(String viewId, Long commandExecutionId, String varName) {
        final StringSubstitutor substitutor =
                new StringSubstitutor(Map.of("viewId", viewId, "varName", varName, "commandExecutionId",
                        commandExecutionId));
        return substitutor.replace(CLUSTER_COMMAND_VAR_CREDENTIAL_NAME_TEMPLATE);
    }

    @Override
    @Transactional
    public void deleteVarCredential(Long transitionId, String varName) {
        final Credential credential = getVarCredential(transitionId, varName);
        if (credential == null) {
            LOGGER.trace("Cannot delete credential (transitionId: {}, var: {}) because it does not exist", transitionId,
                    varName);
            return;
        }
        deleteCredential(credential);
    }

    @Override
    @Transactional
    public Credential getVarCredential(Long transitionId, String varName) {
        final String name = createTransitionVarCredentialName(transitionId, varName);
        return getCredential(name, CredentialType.VAR);
    }

    /**
     * Returns the stored row, not the resolved secret; getRealVarCredentialFromValue resolves it.
     */
    @Transactional
    public Credential getVarCredentialFromValue(String varValue) {
        final String credentialName = getCredentialNameFromValue(varValue);
        if (credentialName == null) {
            return null;
        }
        return getCredential(credentialName, CredentialType.VAR);
    }

    /**
     * Both the vault path and the name are command-scoped, under
     * clusters/{viewId}/commands/{commandExecutionId}/vars.
     */
    @Override
    @Transactional
    public Credential saveVarCredential(String viewId, Long commandExecutionId, String varName, String varValue) {
        if (viewId == null) {
            throw new IllegalArgumentException("viewId cannot be null");
        }

        final String relativeSecretPath = getClusterVarsRelativeSecretPath(viewId, commandExecutionId);
        final String name = createClusterVarCredentialName(viewId, commandExecutionId, varName);
        return saveVarCredential(name, varName, varValue, relativeSecretPath);
    }

    private String getClusterVarsRelativeSecretPath(String viewId, Long commandExecutionId) {
        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("viewId", formattedSecretPathPart(viewId), "commandExecutionId",
                            commandExecutionId));
            relativeSecretPath = substitutor.replace(CLUSTER_COMMAND_VARS_PATH_TEMPLATE);
        }
        return relativeSecretPath;
    }

    @Override
    @Transactional
    public Credential getRealVarCredentialFromValue(String varValue) {
        final String credentialName = getCredentialNameFromValue(varValue);
        if (credentialName == null) {
            return null;
        }
        return getRealCredential(credentialName, CredentialType.VAR);
    }

    /**
     * For a value passing isCredentialValue, every "cma::credentials::" occurrence is removed and
     * the rest is the credential name. For example, "cma::credentials::transitions/42/vars/V"
     * gives "transitions/42/vars/V". Values failing the check give null.
     */
    private String getCredentialNameFromValue(String value) {
        if (!isCredentialValue(value)) {
            return null;
        }
        return value.replace("cma::credentials::", "");
    }

    /**
     * REQUIRES_NEW makes the Spring-managed call run in its own transaction, suspending any caller
     * transaction, so the password row commits independently of the caller's outcome. The name is
     * clusters/{viewId}/services/{hiveServiceName}/HMS_DB_PWD, with HMS_DB_PWD as access key. A
     * source cluster without a HIVE service yields null and an error log.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Credential saveHiveMetastoreDatabasePassword(SourceCluster sourceCluster, String hmsPassword) {
        try {
            final String serviceName = SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE");
            final String viewId = ClusterUtils.createViewId(sourceCluster);
            final String relativeSecretPath = getClusterServicePathRelativeSecretPath(viewId, serviceName);
            final String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);
            return saveCredential(name, CredentialType.SERVICE, HIVE_MS_DB_PWD, hmsPassword, relativeSecretPath);
        } catch (SourceServiceNotFoundException e) {
            LOGGER.error("An error occurred while saving hive metastore database credentials", e);
            return null;
        }
    }

    /**
     * Takes viewId and service name directly, as parsed by the migration pass. Any exception,
     * including vault or repository failures, is logged and turned into a null return.
     */
    @Transactional
    public Credential updateHiveMetastoreDatabasePassword(String viewId, String serviceName, String hmsPassword) {
        try {
            final String relativeSecretPath = getClusterServicePathRelativeSecretPath(viewId, serviceName);
            final String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);
            return saveCredential(name, CredentialType.SERVICE, HIVE_MS_DB_PWD, hmsPassword, relativeSecretPath);
        } catch (Exception e) {
            LOGGER.error("Could not update Hive Metastore password: ", e);
            return null;
        }
    }

    /**
     * Both identifiers are '_'-replaced here, giving clusters/{viewId}/services/{serviceName}.
     */
    private String getClusterServicePathRelativeSecretPath(String viewId, String serviceName) {
        String relativeSecretPath = "";
        if (vaultProvider != null) {
            final StringSubstitutor substitutor =
                    new StringSubstitutor(Map.of("viewId", formattedSecretPathPart(viewId), "serviceName",
                            formattedSecretPathPart(serviceName)));
            relativeSecretPath = substitutor.replace(CLUSTER_SERVICE_PATH_TEMPLATE);
        }
        return relativeSecretPath;
    }

    private String getClusterServiceCredentialName(String viewId, String serviceName, String name) {
        final StringSubstitutor substitutor =
                new StringSubstitutor(Map.of("viewId", viewId, "serviceName", serviceName, "name", name));
        return substitutor.replace(CLUSTER_SERVICE_NAME_TEMPLATE);
    }

    /**
     * Returns the stored row, or null with an error log when no HIVE service is found.
     */
    @Override
    @Transactional
    public Credential getHiveMetastoreDatabasePassword(SourceCluster sourceCluster) {
        try {
            final String serviceName = SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE");
            final String viewId = ClusterUtils.createViewId(sourceCluster);
            final String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);
            return getCredential(name, CredentialType.SERVICE);
        } catch (SourceServiceNotFoundException e) {
            LOGGER.error("An error occurred while retrieving hive metastore database credentials", e);
            return null;
        }
    }

    /**
     * Unlike getHiveMetastoreDatabasePassword, a SourceServiceNotFoundException is not caught here
     * and reaches the caller.
     */
    @Override
    @Transactional
    public Credential getRealHiveMetastoreDatabasePassword(SourceCluster sourceCluster) {
        final String serviceName = SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE");
        final String viewId = ClusterUtils.createViewId(sourceCluster);
        final String name = getClusterServiceCredentialName(viewId, serviceName, HIVE_MS_DB_PWD);
        return getRealCredential(name, CredentialType.SERVICE);
    }

    @Override
    @Transactional
    public Credential getRealHiveMetastoreDatabasePasswordFromValue(String value) {
        final String credentialName = getCredentialNameFromValue(value);
        if (credentialName == null) {
            return null;
        }
        return getRealCredential(credentialName, CredentialType.SERVICE);
    }

    /**
     * Selects only rows with DATABASE store type, then re-saves them grouped by type. With a
     * provider present, saveCredential does not skip such rows, so each is rewritten to the vault
     * under the same name and type. With no provider, unchanged rows are skipped and stay as they
     * are.
     */
    @Transactional
    public void moveExistingCredentialsToVault() {
        final List<Credential> credentialsInDB = credentialRepository.findAllByStoreType(CredentialStoreType.DATABASE);
        final Map<CredentialType, List<Credential>> credentialsByType = credentialsInDB.stream()
                .collect(Collectors.groupingBy(Credential::getType));
        credentialsByType.forEach(this::processCredentialsByType);
    }

    /**
     * SSH, server and common credentials are re-saved directly, since their names are the
     * identifiers the save methods take. The other three types need identifiers parsed out of the
     * name. Any other type aborts with ApiException.
     */
    private void processCredentialsByType(CredentialType credentialType, List<Credential> credentials) {
        switch (credentialType) {
            case SSH_KEY:
                credentials.forEach(credential -> saveSshCredential(credential.getName(), credential.getAccessKey(),
                        credential.getSecretKey())
                );
                break;
            case SERVER:
                credentials.forEach(
                        credential -> saveServerCredential(credential.getName(), credential.getAccessKey(),
                                credential.getSecretKey())
                );
                break;
            case COMMON:
                credentials.forEach(
                        credential -> saveCommonCredential(credential.getName(), credential.getAccessKey(),
                                credential.getSecretKey())
                );
                break;
            case USER_SETTING:
                credentials.forEach(this::processUserSettingCredential);
                break;
            case VAR:
                credentials.forEach(this::processVarCredential);
                break;
            case SERVICE:
                credentials.forEach(this::processServiceCredential);
                break;
            default:
                LOGGER.error("Unknown credential type: " + credentialType);
                throw new ApiException("Unknown credential type: " + credentialType);
        }
    }

    private void processUserSettingCredential(Credential credential) {
        // migrate transition user setting credentials to vault 
        if (credential.getName().startsWith(TRANSITIONS_PREFIX)) {
            final String postfix = credential.getName().substring(TRANSITIONS_PREFIX.length());
            // The segment after "transitions/" is the transition id, so
            // "transitions/42/user-settings/K" gives 42; a non-numeric segment throws
            // NumberFormatException. The access key holds the setting key, so the rebuilt name
            // matches the original.
            final Long transitionId = Long.parseLong(postfix.split("/")[0]);
            saveUserSettingCredential(transitionId, credential.getAccessKey(), credential.getSecretKey());
        } else if (credential.getName().startsWith(CLUSTERS_PREFIX)) {
            // migrate cluster user setting credentials to vault 
            final String postfix = credential.getName().substring(CLUSTERS_PREFIX.length());
            // Only the first segment is read, so the credential is re-saved at view level without
            // command scope. Names matching neither prefix are left untouched.
            final String viewId = postfix.split("/")[0];
            saveUserSettingCredential(viewId, credential.getAccessKey(), credential.getSecretKey());
        }
    }

    /**
     * Transition variables are re-saved using the variable name held in the access key. Cluster
     * variables are deleted instead of migrated, whether or not a vault is configured.
     */
    private void processVarCredential(Credential credential) {
        // migrate transition var credentials to vault 
        if (credential.getName().startsWith(TRANSITIONS_PREFIX)) {
            final String postfix = credential.getName().substring(TRANSITIONS_PREFIX.length());
            final Long transitionId = Long.parseLong(postfix.split("/")[0]);
            saveVarCredential(transitionId, credential.getAccessKey(), credential.getSecretKey());
        } else if (credential.getName().startsWith(CLUSTERS_PREFIX)) {
            // delete cluster var credentials
            deleteCredential(credential);
        }
    }

    private void processServiceCredential(Credential credential) {
        // only non-blank hive metastore database passwords are migrated
        if (!(credential.getName().startsWith(CLUSTERS_PREFIX)
                && credential.getAccessKey().equals(HIVE_MS_DB_PWD)
                && StringUtils.isNotBlank(credential.getSecretKey()))) {
            return;
        }

        // move Hive Metastore passwords to vault
        final var regex = Pattern.compile(CLUSTER_SERVICE_NAME_HIVE_MS_DB_PATTERN);
        final var matcher = regex.matcher(credential.getName());
        // A name that passes the prefix check but not the full pattern, for example one with '/'
        // inside the viewId, stops the whole migration with ApiException.
        if (!matcher.matches()) {
            throw new ApiException("Could not move Hive Metastore Password to the Vault");

        }
        final String clusterViewId = matcher.group(1);
        final String serviceName = matcher.group(2);
        // updateHiveMetastoreDatabasePassword catches its own failures, so a failed move here is
        // only logged and the migration continues.
        updateHiveMetastoreDatabasePassword(clusterViewId, serviceName, credential.getSecretKey());
    }
}

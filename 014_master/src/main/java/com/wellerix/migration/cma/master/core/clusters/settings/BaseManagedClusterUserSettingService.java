/*
 * Builds, saves and reads per-cluster user settings from the setting definitions of a cluster
 * type. Definitions are kept only when their enabled and when expressions pass against an
 * expression context made from the cluster. createInitialUserSettings derives unsaved values from
 * expressions, stored cloud storage credentials or defaults. createManagedClusterUserSettings
 * saves submitted values, swapping password-type values for a credential reference, then syncs the
 * bucket credential for public-cloud targets. The read and delete methods query the repository by
 * server id and cluster id, and the single-setting reads also by setting key.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSetting;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.master.commons.utils.ClusterPlatformUtils;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates one constructor taking all seven fields in declaration order; since the class
 * is abstract, only subclasses call it.
 */
@AllArgsConstructor
public abstract class BaseManagedClusterUserSettingService implements ManagedClusterUserSettingProvider {
    /**
     * Display type that marks a definition whose non-blank submitted value is stored as a
     * credential, with the setting keeping only a reference string.
     */
    public static final String PASSWORD = "password";
    protected final ManagedClusterUserSettingRepository managedClusterUserSettingRepository;
    private final ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService;
    protected final CredentialService credentialService;
    private final ClusterProvider clusterProvider;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;
    private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;

    /**
     * Returns settings with no server or cluster id set and does not save them. Each kept
     * definition yields one setting, collected into a Set.
     */
    @Transactional
    public Set<ManagedClusterUserSetting> createInitialUserSettings(ClusterTypeId clusterTypeId, Long targetServerId, String targetClusterId) {
        Cluster cluster = clusterProvider.getCluster(targetServerId, targetClusterId);
        ExpressionContext expressionContext = expressionContextFactory.create(cluster);
        // Credentials are looked up once, before the stream, and matched by setting key. The map
        // is empty for non-cloud types or when no credential is stored.
        Map<String, String> credentialValues = getCredentialsFromCache(clusterTypeId, cluster.getServer(), cluster.getClusterId());
        // The enabled filter skips evaluation when the expression is literally "true", in any
        // case. Otherwise only an evaluated Boolean.TRUE keeps the definition, so a null or
        // non-Boolean result drops it. A blank when expression always keeps it.
        return managedClusterUserSettingDefinitionService.getUserSettingDefinitions(clusterTypeId)
                .stream()
                .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                        || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
                .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
                        || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
                .map(targetUserSettingDef -> {
                    String settingKey = targetUserSettingDef.getSettingKey();
                    String settingValue = targetUserSettingDef.getSettingValue();
                    // Expression values take precedence: the credential map is consulted only for
                    // literal values. For example, a literal definition for the bucket access key
                    // takes the stored credential's access key when one exists.
                    if (ExpressionUtils.isExpression(settingValue)) {
                        Object expressionValue = expressionEvaluatorService.evaluate(settingValue, expressionContext);
                        // A null evaluation result stays null, so it falls through to the default
                        // lookup below.
                        settingValue = expressionValue == null ? null : expressionValue.toString();
                    } else {
                        // if the value is not an expression, check the credential info with the settingKey
                        String credentialValue = credentialValues.get(settingKey);
                        if (credentialValue != null) {
                            settingValue = credentialValue;
                        }
                    }
                    // Defaults apply only when no value was found: a null literal, a null
                    // evaluation, or a literal with no credential replacing it. The value passed
                    // to the provider here is always null.
                    if (settingValue == null) {
                        Object defaultValue = userSettingDefaultDataProvider.getUserSettingDefault(settingKey, settingValue);
                        settingValue = defaultValue != null ? defaultValue.toString() : null;
                    }
                    return ManagedClusterUserSetting.builder()
                            .clusterTypeId(clusterTypeId)
                            .settingKey(settingKey)
                            .settingValue(settingValue)
                            .managedClusterUserSettingDef(targetUserSettingDef)
                            .serviceDisplayName(getServiceDisplayName(targetUserSettingDef))
                            .build();
                }).collect(Collectors.toSet());
    }

    /**
     * Reads the cloud storage credential through the credential service. It fills only the two
     * bucket keys, and only for cloud location types with a stored credential.
     */
    private Map<String, String> getCredentialsFromCache(ClusterTypeId clusterTypeId, Server server, String clusterId) {
        Map<String, String> credentialMap = new HashMap<>();
        if (clusterTypeId.getClusterLocationType() == ClusterLocationType.CLOUD) {
            Credential credential = credentialService.getCloudStorageCredential(server, clusterId);
            if (credential != null) {
                credentialMap.put("target_aws_s3_bucket_access_key", credential.getAccessKey());
                credentialMap.put("target_aws_s3_bucket_secret_key", credential.getSecretKey());
            }
        }
        return credentialMap;
    }

    /**
     * A blank service name gives "Cluster"; otherwise underscore-separated words become upper
     * camel case, e.g. "hive_metastore" becomes "HiveMetastore".
     */
    private static String getServiceDisplayName(ManagedClusterUserSettingDef managedClusterUserSettingDef) {
        return StringUtils.isBlank(managedClusterUserSettingDef.getServiceName()) ? "Cluster"
                : CaseUtils.toCamelCase(managedClusterUserSettingDef.getServiceName(), true, new char[]{'_'});
    }

    /**
     * Saves one setting per submitted view whose key matches an enabled definition. Views with
     * unknown or filtered-out keys are dropped without error.
     */
    @Transactional
    public List<ManagedClusterUserSetting> createManagedClusterUserSettings(ManagedCluster target, List<ManagedClusterUserSettingView> userSettingViews) {
        ExpressionContext expressionContext = expressionContextFactory.create(target.getCluster());
        // toMap throws IllegalStateException if two remaining definitions share a setting key.
        Map<String, ManagedClusterUserSettingDef> userSettingDefMap = managedClusterUserSettingDefinitionService.getUserSettingDefinitions(target.getClusterTypeId())
                .stream()
                .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                        || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
                .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
                        || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
                .collect(Collectors.toMap(ManagedClusterUserSettingDef::getSettingKey, Function.identity()));

        List<ManagedClusterUserSetting> managedClusterUserSettings = managedClusterUserSettingRepository.saveAll(
                userSettingViews.stream()
                        .filter(targetUserSettingView -> userSettingDefMap.get(targetUserSettingView.getKey()) != null)
                        .map(targetUserSettingView -> {
                            ManagedClusterUserSettingDef managedClusterUserSettingDef = userSettingDefMap.get(targetUserSettingView.getKey());
                            // The service name sent with the view wins; the definition-derived
                            // name is used only when it is blank.
                            String serviceDisplayName = targetUserSettingView.getServiceName();
                            if (StringUtils.isBlank(serviceDisplayName)) {
                                serviceDisplayName = getServiceDisplayName(managedClusterUserSettingDef);
                            }
                            String value = targetUserSettingView.getValue();
                            // Only non-blank password-type values go to the credential store;
                            // blank ones are saved as submitted.
                            if (StringUtils.isNotBlank(value) && Objects.equals(managedClusterUserSettingDef.getDisplayType(), PASSWORD)) {
                                value = saveUserSettingCredential(target, targetUserSettingView.getKey(), targetUserSettingView.getValue());
                            }
                            return ManagedClusterUserSetting.builder()
                                    .serverId(target.getServerId())
                                    .clusterId(target.getClusterId())
                                    .clusterTypeId(target.getClusterTypeId())
                                    .settingKey(targetUserSettingView.getKey())
                                    .settingValue(value)
                                    .serviceDisplayName(serviceDisplayName)
                                    .managedClusterUserSettingDef(managedClusterUserSettingDef)
                                    .build();
                        }).filter(Objects::nonNull).toList());
        // Runs after saveAll, so the sync sees the values as saved, including credential
        // references in place of passwords.
        addCredentialsToCache(target, managedClusterUserSettings);
        return managedClusterUserSettings;
    }

    /**
     * The returned reference string, a fixed prefix plus the credential name, is what the setting
     * stores instead of the plain value.
     */
    protected String saveUserSettingCredential(ManagedCluster managedCluster, String settingKey, String settingValue) {
        Credential credential = credentialService.saveUserSettingCredential(managedCluster, settingKey, settingValue);
        return "cma::credentials::" + credential.getName();
    }

    /**
     * Acts only when the cluster type is cloud-located and the cluster is on a public cloud
     * platform; otherwise it changes nothing.
     */
    protected void addCredentialsToCache(ManagedCluster managedCluster, List<ManagedClusterUserSetting> managedClusterUserSettings) {
        if (managedCluster.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD
                && ClusterPlatformUtils.isPublicCloudPlatform(managedCluster.getCluster())) {
            // Null values are filtered out first because toMap rejects null values. Duplicate
            // setting keys in the list make toMap throw IllegalStateException.
            Map<String, String> targetSettingMap = managedClusterUserSettings.stream()
                    .filter(targetUserSetting -> Objects.nonNull(targetUserSetting.getSettingValue()))
                    .collect(Collectors.toMap(ManagedClusterUserSetting::getSettingKey, ManagedClusterUserSetting::getSettingValue));
            // A missing key becomes an empty string, so the blank check below treats an absent
            // secret as no credential.
            Object bucketAccessKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_access_key", "");
            Object bucketSecretKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_secret_key", "");
            // A secret saved as a credential reference is resolved back to the real secret key. If
            // no credential is found, it becomes "", which leads to deletion below.
            if (credentialService.isCredentialValue(bucketSecretKey.toString())) {
                Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(bucketSecretKey.toString());
                bucketSecretKey = realCredential != null ? realCredential.getSecretKey() : "";
            }
            // A blank secret removes the stored bucket credential; otherwise both keys are stored.
            // The access key is passed on as saved, without resolving any reference.
            if (StringUtils.isBlank(bucketSecretKey.toString())) {
                credentialService.deleteCloudStorageCredential(managedCluster.getServer(), managedCluster.getClusterId());
            } else {
                credentialService.addCloudStorageCredential(managedCluster.getServer(), managedCluster.getClusterId(),
                        Optional.ofNullable(bucketAccessKey).orElse("").toString(),
                        Optional.of(bucketSecretKey).orElse("").toString());
            }
        }
    }

    /**
     * Returns every stored setting for the server and cluster pair, in whatever order the
     * repository gives.
     */
    @Transactional
    public List<ManagedClusterUserSetting> getUserSettings(Long targetServerId, String targetClusterId) {
        return managedClusterUserSettingRepository.getByServerIdAndClusterId(targetServerId, targetClusterId);
    }

    /**
     * Returns null both when no setting is stored for the key and when the stored value is null.
     */
    @Override
    @Transactional(readOnly = true)
    public Object getUserSettingValue(Long targetServerId, String targetClusterId, String key) {
        ManagedClusterUserSetting managedClusterUserSetting = getTargetUserSettingInternal(targetServerId, targetClusterId, key);
        return managedClusterUserSetting == null ? null : managedClusterUserSetting.getSettingValue();
    }

    /**
     * The default applies only when no setting row exists; a stored null value is still returned
     * as null.
     */
    @Override
    @Transactional(readOnly = true)
    public Object getUserSettingValue(Long targetServerId, String targetClusterId, String key, Object defaultValue) {
        ManagedClusterUserSetting managedClusterUserSetting = getTargetUserSettingInternal(targetServerId, targetClusterId, key);
        return managedClusterUserSetting == null ? defaultValue : managedClusterUserSetting.getSettingValue();
    }

    /**
     * Same single-key lookup as the read-only getters, but inside a read-write transaction.
     */
    @Transactional
    public ManagedClusterUserSetting getTargetUserSetting(Long targetServerId, String targetClusterId, String key) {
        return getTargetUserSettingInternal(targetServerId, targetClusterId, key);
    }

    private ManagedClusterUserSetting getTargetUserSettingInternal(Long targetServerId, String targetClusterId, String key) {
        return managedClusterUserSettingRepository.getByServerIdAndClusterIdAndSettingKey(targetServerId, targetClusterId, key);
    }

    /**
     * Keys are collected into a Set, so a key stored more than once appears once.
     */
    @Override
    public Set<String> getSettingKeys(Long targetServerId, String targetClusterId) {
        return managedClusterUserSettingRepository.getByServerIdAndClusterId(targetServerId, targetClusterId)
                .stream().map(ManagedClusterUserSetting::getSettingKey).collect(Collectors.toSet());
    }

    /**
     * Removes every stored setting for the server and cluster pair through the repository.
     */
    @Transactional
    public void deleteUserSettings(Long targetServerId, String targetClusterId) {
        managedClusterUserSettingRepository.deleteByServerIdAndClusterId(targetServerId, targetClusterId);
    }
}

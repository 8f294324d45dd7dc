/*
 * Builds, stores and reads the user settings of a managed cluster from the setting definitions of
 * its cluster type. Definitions are filtered by their enabled and when expressions, which are
 * evaluated against an expression context built from the cluster. Initial values come from an
 * expression, then from cached cloud storage credentials, then from the default provider. When
 * settings are saved from views, password values go to the credential store and are replaced by a
 * reference, and for cloud clusters on a public cloud platform the bucket keys are written back to
 * the cloud storage credential or removed from it.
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

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class to manage user settings for managed clusters.
 */
@RequiredArgsConstructor
public abstract class BaseManagedClusterUserSettingService implements ManagedClusterUserSettingProvider {

  /**
   * Display type that marks a setting whose non-blank value is stored as a credential rather than
   * as the setting's own value.
   */
  public static final String PASSWORD = "password";

  /**
   * Protected so subclasses can reach the setting table directly; the lookups below query it by
   * server id and cluster id, and optionally by setting key.
   */
  protected final ManagedClusterUserSettingRepository managedClusterUserSettingRepository;
  /**
   * Supplies the definitions for one cluster type; both create methods filter them with the same
   * enabled and when checks.
   */
  private final ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService;
  protected final CredentialService credentialService;
  private final ClusterProvider clusterProvider;
  private final ExpressionEvaluatorService expressionEvaluatorService;
  private final ExpressionContextFactory expressionContextFactory;
  private final UserSettingDefaultDataProvider userSettingDefaultDataProvider;

  /**
   * Returns settings that are built but not saved, one for each definition that passes both
   * filters, with no server or cluster id set. A definition passes when its enabled expression is
   * the literal true in any letter case or evaluates to Boolean.TRUE, and when its when expression
   * is blank or evaluates to Boolean.TRUE. The results are collected into a set, so the entity's
   * equality decides whether two built settings merge into one.
   */
  @Transactional
  public Set<ManagedClusterUserSetting> createInitialUserSettings(ClusterTypeId clusterTypeId, Long targetServerId,
                                                                  String targetClusterId) {
    // The cluster is loaded first because both the expression context and the credential lookup
    // come from it.
    Cluster cluster = clusterProvider.getCluster(targetServerId, targetClusterId);
    ExpressionContext expressionContext = expressionContextFactory.create(cluster);
    // Read once, before the stream, so every definition is checked against the same map.
    Map<String, String> credentialValues = getCredentialsFromCache(clusterTypeId, cluster.getServer(),
            cluster.getClusterId());

    return managedClusterUserSettingDefinitionService.getUserSettingDefinitions(clusterTypeId)
            .stream()
            .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                    || Objects.equals(Boolean.TRUE,
                    expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
            .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
                    || Objects.equals(Boolean.TRUE,
                    expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
            .map(targetUserSettingDef -> {
              String settingKey = targetUserSettingDef.getSettingKey();
              String settingValue = targetUserSettingDef.getSettingValue();

              // The value is chosen in this order: an expression result wins outright, even when
              // it evaluates to null; a literal value is replaced by a cached credential with the
              // same key; only a value that is still null reaches the default provider. For
              // example, a literal definition keyed target_aws_s3_bucket_access_key on a cloud
              // cluster with a stored credential takes that credential's access key.
              if (ExpressionUtils.isExpression(settingValue)) {
                Object expressionValue = expressionEvaluatorService.evaluate(settingValue, expressionContext);
                // A null result stays null, so the default provider below can still supply a
                // value.
                settingValue = expressionValue == null ? null : expressionValue.toString();
              } else {
                // If the credential data is cached for the given setting key then use its value
                String credentialValue = credentialValues.get(settingKey);
                if (credentialValue != null) {
                  settingValue = credentialValue;
                }
              }

              // Use the default value provider only when nothing else provides it
              if (settingValue == null) {
                // The current value is always null at this point, so the provider has only the key
                // to go on.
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
   * Maps the stored cloud storage credential's access key and secret key to the setting keys they
   * fill. The map is empty for non-cloud cluster types or when no credential is found, and the
   * definition's literal value is then kept.
   */
  private Map<String, String> getCredentialsFromCache(final ClusterTypeId clusterTypeId, final Server server,
                                                      final String clusterId) {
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
   * A blank service name becomes Cluster; otherwise the name is split at underscores into upper
   * camel case, so hive_metastore becomes HiveMetastore.
   */
  private static String getServiceDisplayName(ManagedClusterUserSettingDef managedClusterUserSettingDef) {
    return StringUtils.isBlank(managedClusterUserSettingDef.getServiceName()) ? "Cluster" :
            CaseUtils.toCamelCase(managedClusterUserSettingDef.getServiceName(), true, '_');
  }

  /**
   * Saves one setting for each view whose key matches a definition that passes the same enabled
   * and when filters as the initial settings; views with unknown or filtered-out keys are dropped
   * without notice. Two passing definitions with the same setting key make the map collection
   * throw IllegalStateException.
   */
  @Transactional
  public List<ManagedClusterUserSetting> createManagedClusterUserSettings(
          ManagedCluster target,
          List<ManagedClusterUserSettingView> userSettingViews) {
    ExpressionContext expressionContext = expressionContextFactory.create(target.getCluster());

    Map<String, ManagedClusterUserSettingDef> userSettingDefMap = managedClusterUserSettingDefinitionService
            .getUserSettingDefinitions(target.getClusterTypeId())
            .stream()
            .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                    || Objects.equals(Boolean.TRUE,
                    expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
            .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
                    || Objects.equals(Boolean.TRUE,
                    expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
            .collect(Collectors.toMap(
                    ManagedClusterUserSettingDef::getSettingKey,
                    Function.identity()));

    List<ManagedClusterUserSetting> managedClusterUserSettings = managedClusterUserSettingRepository.saveAll(userSettingViews
            .stream()
            .filter(targetUserSettingView -> userSettingDefMap.get(targetUserSettingView.getKey()) != null)
            .map(targetUserSettingView -> {
              ManagedClusterUserSettingDef managedClusterUserSettingDef =
                      userSettingDefMap.get(targetUserSettingView.getKey());
              // A service name given in the view overrides the one derived from the definition.
              String serviceDisplayName = targetUserSettingView.getServiceName();
              if (StringUtils.isBlank(serviceDisplayName)) {
                serviceDisplayName = getServiceDisplayName(managedClusterUserSettingDef);
              }
              String value = targetUserSettingView.getValue();
              // Only non-blank password values are moved to the credential store; a blank password
              // is saved as it is.
              if (StringUtils.isNotBlank(value)
                      && Objects.equals(managedClusterUserSettingDef.getDisplayType(), PASSWORD)) {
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
            })
            .filter(Objects::nonNull)
            .toList());
    // Runs after saveAll on the saved list, so a password-type value it sees is the credential
    // reference, not the plain text.
    addCredentialsToCache(target, managedClusterUserSettings);
    return managedClusterUserSettings;
  }

  /**
   * Stores the plain value through the credential service and returns what is saved as the setting
   * value: the fixed prefix followed by the credential's name.
   */
  protected String saveUserSettingCredential(ManagedCluster managedCluster, String settingKey, String settingValue) {
    Credential credential = credentialService.saveUserSettingCredential(managedCluster, settingKey, settingValue);
    return "cma::credentials::" + credential.getName();
  }

  /**
   * Keeps the cloud storage credential in line with the bucket key settings, only for cloud
   * cluster types on a public cloud platform. A secret key that is a credential reference is first
   * resolved to the real secret, and a credential that cannot be found gives an empty string. A
   * blank secret deletes the stored credential; otherwise the credential is added with the access
   * key, which is empty when that setting is absent.
   */
  protected void addCredentialsToCache(ManagedCluster managedCluster, List<ManagedClusterUserSetting> managedClusterUserSettings) {
    if (managedCluster.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
      if (ClusterPlatformUtils.isPublicCloudPlatform(managedCluster.getCluster())) {
        // Settings with null values are left out; two settings with the same key make toMap throw
        // IllegalStateException.
        Map<String, String> targetSettingMap = managedClusterUserSettings.stream()
                .filter(targetUserSetting -> Objects.nonNull(targetUserSetting.getSettingValue()))
                .collect(Collectors.toMap(ManagedClusterUserSetting::getSettingKey,
                        ManagedClusterUserSetting::getSettingValue));
        Object bucketAccessKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_access_key", "");
        Object bucketSecretKey = targetSettingMap.getOrDefault("target_aws_s3_bucket_secret_key", "");
        if (credentialService.isCredentialValue(bucketSecretKey.toString())) {
          Credential realCredential = credentialService.getRealUserSettingCredentialFromValue(bucketSecretKey.toString());
          bucketSecretKey = realCredential != null ? realCredential.getSecretKey() : "";
        }
        if (StringUtils.isBlank(bucketSecretKey.toString())) {
          credentialService.deleteCloudStorageCredential(managedCluster.getServer(),
                  managedCluster.getClusterId());
        } else {
          credentialService.addCloudStorageCredential(managedCluster.getServer(),
                  managedCluster.getClusterId(),
                  Optional.ofNullable(bucketAccessKey).orElse("").toString(),
                  Optional.of(bucketSecretKey).orElse("").toString());
        }
      }
    }
  }

  @Transactional
  public List<ManagedClusterUserSetting> getUserSettings(Long targetServerId, String targetClusterId) {
    return managedClusterUserSettingRepository.getByServerIdAndClusterId(targetServerId, targetClusterId);
  }

  /**
   * Returns null both when no setting exists for the key and when the stored value is null.
   */
  @Transactional(readOnly = true)
  public Object getUserSettingValue(Long targetServerId, String targetClusterId, String key) {
    ManagedClusterUserSetting managedClusterUserSetting = getTargetUserSettingInternal(targetServerId, targetClusterId,
            key);
    return managedClusterUserSetting == null ? null : managedClusterUserSetting.getSettingValue();
  }

  /**
   * The default is returned only when no row exists; a row whose value is null still gives null.
   */
  @Transactional(readOnly = true)
  public Object getUserSettingValue(Long targetServerId, String targetClusterId, String key, Object defaultValue) {
    ManagedClusterUserSetting managedClusterUserSetting = getTargetUserSettingInternal(targetServerId, targetClusterId,
            key);
    return managedClusterUserSetting == null ? defaultValue : managedClusterUserSetting.getSettingValue();
  }

  @Transactional
  public ManagedClusterUserSetting getTargetUserSetting(Long targetServerId, String targetClusterId, String key) {
    return getTargetUserSettingInternal(targetServerId, targetClusterId, key);
  }

  /**
   * Shared lookup behind the value getters and getTargetUserSetting; it gives null when no row
   * matches, and the getters rely on that.
   */
  private ManagedClusterUserSetting getTargetUserSettingInternal(Long targetServerId, String targetClusterId, String key) {
    return managedClusterUserSettingRepository.getByServerIdAndClusterIdAndSettingKey(targetServerId, targetClusterId, key);
  }

  /**
   * Only the keys are collected into a set, so a key that appears in several rows is returned
   * once.
   */
  public Set<String> getSettingKeys(Long targetServerId, String targetClusterId) {
    return managedClusterUserSettingRepository.getByServerIdAndClusterId(targetServerId, targetClusterId)
            .stream()
            .map(ManagedClusterUserSetting::getSettingKey)
            .collect(Collectors.toSet());
  }

  /**
   * Runs inside a transaction, which Spring Data's derived delete methods need.
   */
  @Transactional
  public void deleteUserSettings(Long targetServerId, String targetClusterId) {
    managedClusterUserSettingRepository.deleteByServerIdAndClusterId(targetServerId, targetClusterId);
  }
}

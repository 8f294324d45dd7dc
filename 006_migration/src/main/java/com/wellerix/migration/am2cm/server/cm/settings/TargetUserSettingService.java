package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingPluginService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class TargetUserSettingService implements TargetUserSettingProvider {

  /**
   * The logger of the class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(TargetUserSettingService.class);

  /**
   * The repository of the CM user settings.
   */
  private final TargetUserSettingRepository userSettingRepository;

  /**
   * The {@link UserSettingDefinitionService} instance.
   */
  private final UserSettingDefinitionService userSettingDefinitionService;

  /**
   * The {@link SourceClientService} instance.
   */
  private final SourceClientService sourceClientService;

  /**
   * The {@link TargetUserSettingPluginService} instance.
   */
  private final TargetUserSettingPluginService targetUserSettingPluginService;

  /**
   * The {@link TargetUserSettingDefaultDataProvider} instance.
   */
  private final TargetUserSettingDefaultDataProvider targetUserSettingDefaultDataProvider;

  private final TargetVersionProvider targetVersionProvider;

  /**
   * Constructs a new {@link TargetUserSettingService} instance.
   *
   * @param userSettingRepository               the repository of the CM user settings
   * @param userSettingDefinitionService        the {@link UserSettingDefinitionService} instance
   * @param sourceClientService                 the {@link SourceClientService} instance
   * @param targetUserSettingPluginService      the {@link TargetUserSettingPluginService} instance
   * @param targetUserSettingDefaultDataProvider the {@link TargetUserSettingDefaultDataProvider} instance
   * @param targetVersionProvider               the {@link TargetVersionProvider} instance
   */
  public TargetUserSettingService(TargetUserSettingRepository userSettingRepository,
                                   UserSettingDefinitionService userSettingDefinitionService,
                                   SourceClientService sourceClientService,
                                   TargetUserSettingPluginService targetUserSettingPluginService,
                                  TargetUserSettingDefaultDataProvider targetUserSettingDefaultDataProvider,
                                  TargetVersionProvider targetVersionProvider) {
    this.userSettingDefinitionService = userSettingDefinitionService;
    this.userSettingRepository = userSettingRepository;
    this.sourceClientService = sourceClientService;
    this.targetUserSettingPluginService = targetUserSettingPluginService;
    this.targetUserSettingDefaultDataProvider = targetUserSettingDefaultDataProvider;
    this.targetVersionProvider = targetVersionProvider;
  }

  /**
   * Maps the {@code sourceCluster} to a {@link Set} of {@link TargetUserSetting} instances.
   *
   * @param sourceCluster the source cluster to map
   * @param targetCluster the CM target cluster
   * @return the {@code sourceCluster} as a {@link Set} of {@link TargetUserSetting} instances
   */
  @Transactional
  public Set<TargetUserSetting> toUserSettings(SourceCluster sourceCluster, TargetCluster targetCluster) {
    String sourceClusterType = sourceCluster.getSourceVersion();
    TargetServer targetServer = targetCluster.getTargetServer();
    List<UserSettingDef> userSettingDefinitions =
        userSettingDefinitionService.getUserSettingDefinitions(targetServer.getTransitionTypeId(), sourceClusterType);
    // The plugin builds the settings, then each value is replaced by its resolved default: an
    // environment override, an evaluated expression, or the value unchanged. A failed evaluation
    // resolves to null and clears the value. Collecting into a set merges settings that are equal.
    return targetUserSettingPluginService.toUserSettings(userSettingDefinitions, sourceCluster, targetCluster).stream()
        .peek(targetUserSetting -> {
          Object defaultValue = targetUserSettingDefaultDataProvider.getUserSettingDefault(
              targetUserSetting.getSettingKey(), targetUserSetting.getSettingValue());
          targetUserSetting.setSettingValue(defaultValue != null ? defaultValue.toString() : null);
        })
        .collect(Collectors.toSet());
  }

  /**
   * Returns a list of the visible UserSettings stored in the CMA database for the given
   * {@code targetServerId} and {@code clusterId}.
   *
   * @param targetServerId the CM target server ID
   * @param clusterId      the Id of the cluster you want to check
   * @return a list of UserSettings stored in the CMA database for the given {@code targetServerId}
   * and {@code clusterId}
   */
  @Transactional
  public List<TargetUserSetting> getUserSettingByServerIdAnClusterId(Long targetServerId,
                                                                     String clusterId) {
    return getUserSettingByServerIdAnClusterId(targetServerId, clusterId, true);
  }

  /**
   * Returns a list of UserSettings stored in the CMA database for the given {@code targetServerId}
   * and {@code clusterId}. If {@code onlyVisible} is set to true, only settings that are marked as
   * visible will be returned.
   *
   * @param targetServerId the CM target server ID
   * @param clusterId      the ID of the cluster you want to check
   * @param onlyVisible    whether to only return visible user settings
   * @return a list of UserSettings stored in the CMA database for the given {@code targetServerId}
   */
  @Transactional
  public List<TargetUserSetting> getUserSettingByServerIdAnClusterId(Long targetServerId,
                                                                     String clusterId, boolean onlyVisible) {
    // Every stored setting must have a definition, because both the visibility filter and the
    // orderNo sort read it. Settings come back in ascending orderNo.
    return userSettingRepository.getByTargetServerIdAndClusterId(targetServerId, clusterId).stream()
        .filter(cmUserSetting -> !onlyVisible || cmUserSetting.getUserSettingDef().isVisible())
        .sorted(Comparator.comparingInt(o -> o.getUserSettingDef().getOrderNo()))
        .collect(Collectors.toList());
  }

  /**
   * Updates the settings of the given {@code userSettingViewList} and returns them.
   *
   * @param userSettingViewList the list of UserSettingView instances to update
   */
  @Transactional
  public List<TargetUserSettingView> updateUserSettings(List<TargetUserSettingView> userSettingViewList) {
    userSettingViewList.forEach(usV -> {
      // Each view must match an existing stored setting. A missing one makes the lookup return
      // null and the update throw, which rolls back the whole batch.
      TargetUserSetting us = userSettingRepository.getByTargetServerIdAndClusterIdAndSettingKey(
          usV.getCmServerId(), usV.getClusterId(), usV.getKey());
      us.setSettingValue(usV.getValue());
      userSettingRepository.save(us);
    });
    // The input views are returned as given; they are not reread from the database.
    return userSettingViewList;
  }

  /**
   * Returns the TargetUserSetting instance with the given params
   *
   * @param targetServerId the CM target server ID
   * @param clusterId      the ID of the sourceCluster you want to check
   * @param key            the key of the setting
   * @return the TargetUserSetting instance with the given params
   */
  @Transactional
  public TargetUserSetting getTargetUserSetting(Long targetServerId, String clusterId, String key) {
    return userSettingRepository.getByTargetServerIdAndClusterIdAndSettingKey(targetServerId, clusterId, key);
  }

  /** {@inheritDoc} */
  @Override
  @Transactional
  public TargetVersion getTargetVersion(Long targetServerId, String clusterId) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId,
        UserSettingKey.CLUSTER_VERSION.value);
    // A cluster without a CLUSTER_VERSION setting has no target version, and null is returned
    // rather than an error.
    if (targetUserSetting == null) {
      return null;
    }
    return targetVersionProvider.getTargetVersion(targetUserSetting.getSettingValue());
  }

  /** {@inheritDoc} */
  @Override
  @Transactional
  public String getTargetClusterFullVersion(Long targetServerId, String clusterId) {
    // The CLUSTER_FULL_VERSION setting must exist. A blank value falls back to the version
    // resolved from CLUSTER_VERSION, which must then exist and resolve too.
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId, UserSettingKey.CLUSTER_FULL_VERSION.value);
    String fullVersion = targetUserSetting.getSettingValue();
    if (StringUtils.isBlank(fullVersion)) {
      TargetVersion targetVersion = getTargetVersion(targetServerId, clusterId);
      fullVersion = targetVersion.getFullVersion();
    }
    return fullVersion;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional
  public String getTargetClusterGplVersion(Long targetServerId, String clusterId) {
    // Same rule as the full version: the GPL setting must exist, and a blank value falls back to
    // the resolved target version.
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId, UserSettingKey.CLUSTER_GPL_VERSION.value);
    String gplVersion = targetUserSetting.getSettingValue();
    if (StringUtils.isBlank(gplVersion)) {
      TargetVersion targetVersion = getTargetVersion(targetServerId, clusterId);
      gplVersion = targetVersion.getGplVersion();
    }
    return gplVersion;
  }

  /**
   * Generates the user setting file to the given {@code userSettingFilePath} for the given
   * {@code targetServerId} and {@code clusterId}.
   *
   * @param userSettingFilePath the path of the user setting file to generate
   * @param targetServerId     the CM target server ID the get the user settings
   * @param clusterId           the ID of the sourceCluster you want to check
   */
  @Transactional
  public void generateUserSettingFile(String userSettingFilePath, Long targetServerId, String clusterId)
      throws IOException {
    // FileWriter replaces any existing file at this path and writes in the platform default
    // charset.
    try (FileWriter fileWriter = new FileWriter(userSettingFilePath)) {
      Properties props = new Properties();
      // Hidden settings are written too. On a duplicate key the first value, by orderNo, is kept.
      // Properties is a Hashtable, so the LinkedHashMap order does not reach the file. A null
      // setting value, which both toMap and Properties reject, is written as an empty string.
      props.putAll(getUserSettingByServerIdAnClusterId(targetServerId, clusterId, false).stream()
          .collect(Collectors.toMap(
              TargetUserSetting::getSettingKey,
              targetUserSetting -> StringUtils.defaultString(targetUserSetting.getSettingValue()),
              (v1, v2) -> v1,
              LinkedHashMap::new)));
      props.store(fileWriter, null);
    } catch (IOException e) {
      // The path is logged and the exception rethrown, so the caller still sees the failure.
      LOGGER.error("An error occurred while generating the {} file!", userSettingFilePath);
      throw e;
    }
  }

  @Transactional(readOnly = true)
  @Override
  public Object getTargetClusterName(Long targetServerId, String targetClusterId) {
    // Returns "" when the cluster has no CM_CLUSTER_NAME setting.
    return getTargetUserSettingValue(targetServerId, targetClusterId, UserSettingKey.CM_CLUSTER_NAME);
  }

  @Transactional(readOnly = true)
  @Override
  public Object getTargetClusterDisplayName(Long targetServerId, String targetClusterId) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, UserSettingKey.CM_CLUSTER_DISPLAYNAME);
  }

  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, UserSettingKey userSettingKey) {
    // A missing setting yields "" instead of null.
    return getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey, "");
  }

  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, UserSettingKey userSettingKey,
                                          Object defaultValue) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey.value, defaultValue);
  }

  @Transactional(readOnly = true)
  @Override
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, String key) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, key, "");
  }

  @Transactional(readOnly = true)
  @Override
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, String key,
                                          Object defaultValue) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, targetClusterId, key);
    // A missing row returns defaultValue, while a stored row with a null value returns null. The
    // two cases stay distinct.
    return targetUserSetting == null ? defaultValue : targetUserSetting.getSettingValue();
  }

  /**
   * {@inheritDoc}
   */
  @Transactional(readOnly = true)
  @Override
  public Set<String> getSettingKeys(Long targetServerId, String targetClusterId) {
    // Includes hidden settings; duplicate keys appear once.
    return userSettingRepository.getByTargetServerIdAndClusterId(targetServerId, targetClusterId)
        .stream()
        .map(TargetUserSetting::getSettingKey)
        .collect(Collectors.toSet());
  }

  /**
   * Delete the CM user settings of the cluster from the database
   *
   * @param targetServerId                 the CM target server ID for which you want to delete the CM user settings
   * @param clusterId                     the cluster ID for which you want to delete the CM user settings
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void deleteTargetUserSettings(Long targetServerId, String clusterId) {
    // REQUIRES_NEW runs the delete in its own transaction, which commits even if the caller's
    // transaction later rolls back. flush sends the deletes inside this method, so a failure
    // surfaces here.
    userSettingRepository.deleteByTargetServerIdAndClusterId(targetServerId, clusterId);
    userSettingRepository.flush();
  }

  /**
   * clone the visible target user settings of the cluster to the new target server
   *
   * @param targetServerId    original targetserver id
   * @param clusterId    original cluster id
   * @param newTargetServerId targetserver id
   * @return the cloned entities
   */
  @Transactional
  public List<TargetUserSetting> cloneTargetUserSettings(Long targetServerId, String clusterId, Long newTargetServerId) {
    // Only visible settings are cloned, because the two-argument overload filters on visibility.
    // The cluster ID is kept and only the target server changes. Equal builds collapse in the set.
    return userSettingRepository.saveAll(
        getUserSettingByServerIdAnClusterId(targetServerId, clusterId)
            .stream()
            .map(targetUserSetting ->  TargetUserSetting.builder()
                .targetServerId(newTargetServerId)
                .clusterId(clusterId)
                .settingKey(targetUserSetting.getSettingKey())
                .settingValue(targetUserSetting.getSettingValue())
                .serviceDisplayName(targetUserSetting.getServiceDisplayName())
                .transitionTypeId(targetUserSetting.getTransitionTypeId())
                .sourceClusterType(targetUserSetting.getSourceClusterType())
                .targetClusterType(targetUserSetting.getTargetClusterType())
                .build())
            .collect(Collectors.toSet()));

  }
}

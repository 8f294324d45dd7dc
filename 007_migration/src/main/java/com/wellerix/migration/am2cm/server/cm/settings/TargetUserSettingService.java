/*
 * Manages the per-cluster target user settings of a migration. It builds fresh settings for a
 * source and target cluster pair, reads and updates stored ones, writes them to a properties file,
 * and answers version and cluster-name lookups. New settings come from the definitions for the
 * target server's transition type and source version, are turned into settings by the plugin
 * service, and then get their values resolved by the default data provider. The version getters
 * read the cluster version setting and fall back on TargetVersionProvider when the full or GPL
 * version is blank.
 */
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
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class TargetUserSettingService implements TargetUserSettingProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(TargetUserSettingService.class);

  private final TargetUserSettingRepository userSettingRepository;
  private final UserSettingDefinitionService userSettingDefinitionService;
  private final SourceClientService sourceClientService;
  private final TargetUserSettingPluginService targetUserSettingPluginService;
  private final TargetUserSettingDefaultDataProvider targetUserSettingDefaultDataProvider;
  private final TargetVersionProvider targetVersionProvider;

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
   * The peek replaces each setting's value in place with its resolved default, so an environment
   * override or expression result replaces the plugin's value and a failed evaluation leaves null.
   * A non-null result is stored through toString, so a numeric result of 8 becomes "8".
   */
  @Transactional
  public Set<TargetUserSetting> toUserSettings(SourceCluster sourceCluster, TargetCluster targetCluster) {
    String sourceClusterType = sourceCluster.getSourceVersion();
    TargetServer targetServer = targetCluster.getTargetServer();

    // Load the user setting definitions for the transition type and source version.
    List<UserSettingDef> userSettingDefinitions = userSettingDefinitionService.getUserSettingDefinitions(
        targetServer.getTransitionTypeId(), sourceClusterType);

    return targetUserSettingPluginService.toUserSettings(userSettingDefinitions, sourceCluster, targetCluster)
        .stream()
        .peek(targetUserSetting -> {
          Object defaultValue = targetUserSettingDefaultDataProvider.getUserSettingDefault(
              targetUserSetting.getSettingKey(), targetUserSetting.getSettingValue());
          targetUserSetting.setSettingValue(defaultValue != null ? defaultValue.toString() : null);
        })
        .collect(Collectors.toSet());
  }

  /**
   * This is the default view for callers: only visible settings, in orderNo order.
   */
  @Transactional
  public List<TargetUserSetting> getUserSettingByServerIdAnClusterId(final Long TargetServerId, final String clusterId) {
    return getUserSettingByServerIdAnClusterId(TargetServerId, clusterId, true);
  }

  /**
   * With onlyVisible false, hidden settings are kept too. Sorting is ascending by orderNo and
   * stable, so orderNos 3, 1, 1 come out as 1, 1, 3, with the two 1s in repository order.
   */
  public List<TargetUserSetting> getUserSettingByServerIdAnClusterId(final Long targetServerId,
      final String clusterId,
      final boolean onlyVisible) {
    return userSettingRepository.getByTargetServerIdAndClusterId(targetServerId, clusterId).stream()
        .filter(cmUserSetting -> !onlyVisible || cmUserSetting.getUserSettingDef().isVisible())
        .sorted(Comparator.comparingInt(o -> o.getUserSettingDef().getOrderNo()))
        .collect(Collectors.toList());
  }

  @Transactional
  public List<TargetUserSettingView> updateUserSettings(final List<TargetUserSettingView> userSettingViewList) {

    // Each view must match a stored setting by server id, cluster id and key. Only its value is
    // copied over and saved, and the input list is returned as given.
    userSettingViewList.forEach(usV -> {
      TargetUserSetting us = userSettingRepository
          .getByTargetServerIdAndClusterIdAndSettingKey(usV.getCmServerId(),usV.getClusterId(), usV.getKey());
      us.setSettingValue(usV.getValue());
      userSettingRepository.save(us);
    });
    return userSettingViewList;
  }

  @Transactional
  public TargetUserSetting getTargetUserSetting(Long targetServerId, String clusterId, String key) {
    return userSettingRepository.getByTargetServerIdAndClusterIdAndSettingKey(targetServerId, clusterId, key);
  }

  @Override
  @Transactional
  public TargetVersion getTargetVersion(Long targetServerId, String clusterId) {
    // Reads the CLUSTER_VERSION setting, which must exist, and maps its value to a TargetVersion
    // through the provider.
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId,
        UserSettingKey.CLUSTER_VERSION.value);
    return targetVersionProvider.getTargetVersion(targetUserSetting.getSettingValue());
  }

  @Override
  @Transactional
  public String getTargetClusterFullVersion(Long targetServerId, String clusterId) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId,
        UserSettingKey.CLUSTER_FULL_VERSION.value);
    String fullVersion = targetUserSetting.getSettingValue();
    // isBlank treats null, empty and whitespace the same. A stored "  " falls back to the full
    // version of the TargetVersion derived from CLUSTER_VERSION, while any other stored value is
    // returned as is.
    if (StringUtils.isBlank(fullVersion)) {
      // This internal call does not go through the Spring proxy, so it runs in the caller's
      // transaction rather than opening its own.
      TargetVersion targetVersion = getTargetVersion(targetServerId, clusterId);
      fullVersion = targetVersion.getFullVersion();
    }
    return fullVersion;
  }

  @Override
  @Transactional
  public String getTargetClusterGplVersion(Long targetServerId, String clusterId) {
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, clusterId,
        UserSettingKey.CLUSTER_GPL_VERSION.value);
    String gplVersion = targetUserSetting.getSettingValue();
    // Same fallback as for the full version, using the GPL version of the derived TargetVersion.
    if (StringUtils.isBlank(gplVersion)) {
      TargetVersion targetVersion = getTargetVersion(targetServerId, clusterId);
      gplVersion = targetVersion.getGplVersion();
    }
    return gplVersion;
  }

  @Transactional
  public void generateUserSettingFile(String userSettingFilePath, Long targetServerId, String clusterId) throws IOException {
    // FileWriter replaces any existing file, and try-with-resources closes the writer before the
    // catch block runs.
    try (FileWriter fileWriter = new FileWriter(userSettingFilePath)) {
      Properties props = new Properties();

      // Includes hidden settings. On a duplicate key the first one in orderNo order wins. A null
      // value is written as an empty string, because toMap and Properties both reject nulls with
      // NullPointerException. The LinkedHashMap order is not kept once copied into Properties.
      props.putAll(getUserSettingByServerIdAnClusterId(targetServerId, clusterId, false)
          .stream()
          .collect(Collectors.toMap(TargetUserSetting::getSettingKey,
              targetUserSetting -> StringUtils.defaultString(targetUserSetting.getSettingValue()),
              (v1, v2) -> v1, LinkedHashMap::new)));

      // With a null comment, store writes only its timestamp header line before the key=value
      // entries.
      props.store(fileWriter, null);
    } catch (IOException e) {
      // The error is logged and then rethrown, so the caller still receives the original
      // IOException.
      LOGGER.error("An error occurred while generating the {} file!", userSettingFilePath);
      throw e;
    }
  }

  @Override
  @Transactional(readOnly = true)
  public Object getTargetClusterName(Long targetServerId, String targetClusterId) {
    // Returns an empty string when the cluster has no CM_CLUSTER_NAME setting.
    return getTargetUserSettingValue(targetServerId, targetClusterId, UserSettingKey.CM_CLUSTER_NAME);
  }

  @Override
  @Transactional(readOnly = true)
  public Object getTargetClusterDisplayName(Long targetServerId, String targetClusterId) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, UserSettingKey.CM_CLUSTER_DISPLAYNAME);
  }

  /**
   * The overloads all lead to the four-argument String-key version, and those without a default
   * use an empty string.
   */
  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, UserSettingKey userSettingKey) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey, StringUtils.EMPTY);
  }

  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId,
      String targetClusterId,
      UserSettingKey userSettingKey,
      Object defaultValue) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, userSettingKey.value, defaultValue);
  }

  @Override
  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId, String targetClusterId, String key) {
    return getTargetUserSettingValue(targetServerId, targetClusterId, key, StringUtils.EMPTY);
  }

  @Override
  @Transactional(readOnly = true)
  public Object getTargetUserSettingValue(Long targetServerId,
      String targetClusterId,
      String key,
      Object defaultValue) {
    // The default covers only a missing row; a stored setting whose value is null still returns
    // null, not defaultValue.
    TargetUserSetting targetUserSetting = getTargetUserSetting(targetServerId, targetClusterId, key);
    return targetUserSetting == null
        ? defaultValue
        : targetUserSetting.getSettingValue();
  }

  @Override
  @Transactional(readOnly = true)
  public Set<String> getSettingKeys(Long targetServerId, String targetClusterId) {
    // Unlike the listing above, there is no visibility filter and no ordering, so hidden settings'
    // keys are included and repeated keys collapse into one.
    return userSettingRepository.getByTargetServerIdAndClusterId(targetServerId, targetClusterId).stream()
        .map(TargetUserSetting::getSettingKey)
        .collect(Collectors.toSet());
  }
}

package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository of Target User Settings.
 *
 */
public interface TargetUserSettingRepository extends JpaRepository<TargetUserSetting, TargetUserSettingPK> {

  /**
   * Get the Target User Settings for the target.
   * @param targetServerId the target server ID
   * @param teetarClusterId the Target (Cluster) ID
   * @return the Target User Settings
   */
  List<TargetUserSetting> getByTargetServerIdAndTargetClusterId(Long targetServerId, String teetarClusterId);

  /**
   * Get a specific Target User Setting.
   * @param targetServerId the target server ID
   * @param targetClusterId the target cluster ID
   * @param settingKey the setting key
   * @return The setting
   */
  TargetUserSetting getByTargetServerIdAndTargetClusterIdAndSettingKey(Long targetServerId, String targetClusterId, String settingKey);
}

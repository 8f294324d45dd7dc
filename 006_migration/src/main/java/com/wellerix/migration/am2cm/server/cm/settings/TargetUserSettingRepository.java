package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Persistence operations for the {@link TargetUserSetting} entity.
 */
public interface TargetUserSettingRepository extends JpaRepository<TargetUserSetting, TargetUserSettingPK> {

  /**
   * Returns the list of persisted CM server settings for the given {@code targetServerId} and
   * {@code clusterId} params.
   *
   * @param targetServerId the Id of the CM target server.
   * @param clusterId      the cluster name
   * @return the list of persisted CM server settings for the given {@code targetServerId} and
   * {@code clusterId} params.
   */
  List<TargetUserSetting> getByTargetServerIdAndClusterId(Long targetServerId, String clusterId);

  /**
   * Returns the TargetUserSetting instance with the given params
   *
   * @param targetServerId the Id of the CM target server
   * @param clusterId      the cluster name
   * @param settingKey     the user setting key
   * @return the TargetUserSetting instance with the given params
   */
  TargetUserSetting getByTargetServerIdAndClusterIdAndSettingKey(Long targetServerId,
                                                                 String clusterId, String settingKey);

  /**
   * Delete TargetUserSetting instances with the given params
   *
   * @param targetServerId the Id of the CM target server
   * @param clusterId      the cluster name
   */
  void deleteByTargetServerIdAndClusterId(Long targetServerId, String clusterId);
}

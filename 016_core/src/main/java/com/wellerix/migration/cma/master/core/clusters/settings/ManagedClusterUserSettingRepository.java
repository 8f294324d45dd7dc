/*
 * Stores saved user setting values under a key of server, cluster and setting key, with derived
 * queries to list, find or delete a cluster's settings.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSetting;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ManagedClusterUserSettingRepository
        extends JpaRepository<ManagedClusterUserSetting, ManagedClusterUserSettingPK> {

  List<ManagedClusterUserSetting> getByServerIdAndClusterId(Long serverId, String clusterId);

  /**
   * Returns null when no setting matches.
   */
  ManagedClusterUserSetting getByServerIdAndClusterIdAndSettingKey(
          Long serverId, String clusterId, String settingKey);

  /**
   * Removes every setting of the given server and cluster.
   */
  void deleteByServerIdAndClusterId(Long serverId, String clusterId);
}

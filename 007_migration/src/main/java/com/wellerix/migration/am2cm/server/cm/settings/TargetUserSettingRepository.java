/*
 * Spring Data JPA repository for stored user settings keyed by TargetUserSettingPK. Queries are
 * derived from the method names and filter by target server id, cluster id and, for single
 * lookups, setting key.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetUserSettingRepository extends JpaRepository<TargetUserSetting, TargetUserSettingPK> {

    List<TargetUserSetting> getByTargetServerIdAndClusterId(Long cmServerId, String clusterId);

    TargetUserSetting getByTargetServerIdAndClusterIdAndSettingKey(Long cmServerId, String clusterId, String key);

}

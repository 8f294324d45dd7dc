/*
 * Spring Data repository for CmUserSetting keyed by CmUserSettingPK, with queries derived from the
 * method names.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CmUserSettingRepository extends JpaRepository<CmUserSetting, CmUserSettingPK> {

    /**
     * Returns every setting row of one cluster, in no stated order; the list is empty when none
     * match.
     */
    List<CmUserSetting> getByCmServerIdAndClusterId(Long cmServerId, String clusterId);

    /**
     * Matches the full composite key, so at most one row is found; the result is null when no row
     * matches.
     */
    CmUserSetting getByCmServerIdAndClusterIdAndSettingKey(Long cmServerId, String clusterId,
                                                           String settingKey);
}

/*
 * Spring Data JPA repository for the user-setting values stored with command executions, keyed by
 * a composite id.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandUserSettingRepository extends JpaRepository<ClusterCommandUserSetting, ClusterCommandUserSettingPK> {
    /**
     * Returns every setting row stored for the given command execution id.
     */
    List<ClusterCommandUserSetting> findAllByCommandExecutionId(Long commandExecutionId);
}

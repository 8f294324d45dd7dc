/*
 * Spring Data JPA repository for user-entered setting values stored per command execution under a
 * composite key.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandUserSettingRepository extends JpaRepository<ClusterCommandUserSetting, ClusterCommandUserSettingPK> {

    /**
     * Derived query returning every setting row of one execution, whatever its cluster class, type
     * or key.
     */
    List<ClusterCommandUserSetting> findAllByCommandExecutionId(Long commandExecutionId);

}

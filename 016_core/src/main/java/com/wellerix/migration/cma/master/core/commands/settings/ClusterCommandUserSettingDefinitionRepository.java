/*
 * Spring Data JPA repository for command user-setting definition rows, keyed by a composite id.
 * Each finder is a derived query that matches rows on equality of the named id columns, and the
 * service picks a finder by which filters the caller supplied.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDefPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandUserSettingDefinitionRepository extends JpaRepository<ClusterCommandUserSettingDef, ClusterCommandUserSettingDefPK> {

    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndClusterTypeIdAndCommandTypeId(String clusterClassId, String clusterTypeId, String commandTypeId);

    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndCommandTypeId(String clusterClassId, String commandTypeId);

    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndClusterTypeId(String clusterClassId, String clusterTypeId);

    List<ClusterCommandUserSettingDef> findAllByCommandTypeId(String commandTypeId);
}

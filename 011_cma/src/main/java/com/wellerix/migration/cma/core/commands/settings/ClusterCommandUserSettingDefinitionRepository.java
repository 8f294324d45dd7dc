/*
 * Spring Data JPA repository for cluster-command user-setting definitions stored under a composite
 * primary key. Spring derives each query from its method name, filtering by cluster class id
 * together with the command type id, the cluster type id, or both.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDefPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandUserSettingDefinitionRepository
    extends JpaRepository<ClusterCommandUserSettingDef, ClusterCommandUserSettingDefPK> {

    /**
     * Spring matches arguments by position, not by parameter name, so they bind in order to
     * ClusterClassId, ClusterTypeId and CommandTypeId.
     */
    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndClusterTypeIdAndCommandTypeId(
        String sourceClusterClassId, String sourceClusterTypeId, String commandTypeId);

    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndCommandTypeId(String clusterClassId, String commandTypeId);

    List<ClusterCommandUserSettingDef> findAllByClusterClassIdAndClusterTypeId(String clusterClassId, String clusterTypeId);
}

/*
 * Stores setting definitions under a key made of cluster type and setting key, with one derived
 * query that lists the definitions of a single cluster type.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDefPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ManagedClusterUserSettingDefinitionRepository
        extends JpaRepository<ManagedClusterUserSettingDef, ManagedClusterUserSettingDefPK> {

  /**
   * Returns an empty list when the cluster type has no definitions.
   */
  List<ManagedClusterUserSettingDef> findAllByClusterTypeId(ClusterTypeId clusterTypeId);
}

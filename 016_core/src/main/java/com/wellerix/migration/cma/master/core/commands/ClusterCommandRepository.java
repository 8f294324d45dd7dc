/*
 * Spring Data JPA repository for cluster commands keyed by their composite key; the extra finder
 * returns every command for one cluster type id, possibly none.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandRepository extends JpaRepository<ClusterCommand, ClusterCommandPK> {

    List<ClusterCommand> findByClusterTypeId(String clusterTypeId);
}

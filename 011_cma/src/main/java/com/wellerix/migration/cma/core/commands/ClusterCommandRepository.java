/*
 * Spring Data JPA repository for cluster commands, looked up by their composite primary key.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandRepository extends JpaRepository<ClusterCommand, ClusterCommandPK> {
    /**
     * Derived query that returns every command whose clusterTypeId equals the argument, or an
     * empty list when none match.
     */
    List<ClusterCommand> findByClusterTypeId(String clusterTypeId);
}

/*
 * Spring Data JPA repository for ClusterType entities keyed by ClusterTypeId, adding one derived
 * query.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterTypeRepository extends JpaRepository<ClusterType, ClusterTypeId> {
    /**
     * Derived query that returns every cluster type sorted by name in ascending order.
     */
    List<ClusterType> findAllByOrderByName();
}

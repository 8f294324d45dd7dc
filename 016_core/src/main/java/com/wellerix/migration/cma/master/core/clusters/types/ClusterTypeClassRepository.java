/*
 * Spring Data JPA repository giving basic create, read, update and delete access to
 * ClusterTypeClass entities keyed by ClusterTypeClassId.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClass;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterTypeClassRepository extends JpaRepository<ClusterTypeClass, ClusterTypeClassId> {
}

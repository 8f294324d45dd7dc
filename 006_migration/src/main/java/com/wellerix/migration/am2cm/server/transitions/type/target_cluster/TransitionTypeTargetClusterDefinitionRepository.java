/*
 * Spring Data JPA repository for stored target cluster definitions, keyed by the composite key of
 * cluster type and transition type id.
 */
package com.wellerix.migration.am2cm.server.transitions.type.target_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeTargetClusterDefinition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeTargetClusterDefinitionRepository extends JpaRepository<TransitionTypeTargetClusterDefinition, TransitionTypeClusterDefinitionPK> {
}

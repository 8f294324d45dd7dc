/*
 * Spring Data JPA repository for stored source cluster definitions, keyed by the composite key of
 * cluster type and transition type id.
 */
package com.wellerix.migration.am2cm.server.transitions.type.source_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeSourceClusterDefinition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeSourceClusterDefinitionRepository extends JpaRepository<TransitionTypeSourceClusterDefinition, TransitionTypeClusterDefinitionPK> {
}

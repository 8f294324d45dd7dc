/*
 * Spring Data JPA repository for source cluster definitions, keyed by the composite of transition
 * type id and cluster type; it adds no queries of its own.
 */
package com.wellerix.migration.cma.core.transitions.type.source_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeSourceClusterDefinition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeSourceClusterDefinitionRepository
        extends JpaRepository<TransitionTypeSourceClusterDefinition, TransitionTypeClusterDefinitionPK> {
}

/*
 * Spring Data JPA repository for transition type cluster definitions, keyed by their composite
 * primary key. findByType is a derived query returning all rows whose type column equals the
 * argument, such as SOURCE or TARGET.
 */
package com.wellerix.migration.cma.master.core.transitions.type.cluster;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinitionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeTargetClusterDefinitionRepository extends JpaRepository<TransitionTypeClusterDefinition, TransitionTypeClusterDefinitionPK> {
    List<TransitionTypeClusterDefinition> findByType(String type);
}

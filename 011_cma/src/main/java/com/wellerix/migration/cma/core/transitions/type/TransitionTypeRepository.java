/*
 * Spring Data JPA repository for TransitionType entities keyed by their TransitionTypes id, adding
 * one derived query that filters by owning plugin id.
 */
package com.wellerix.migration.cma.core.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeRepository
        extends JpaRepository<TransitionType, TransitionTypes> {
    List<TransitionType> findTransitionTypeByTransitionPluginIdIn(List<String> pluginIds);
}

/*
 * JPA repository for TransitionType entities, keyed by the TransitionTypes enum instead of a
 * numeric id.
 */
package com.wellerix.migration.cma.master.core.transitions.type;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeRepository extends JpaRepository<TransitionType, TransitionTypes> {

    /**
     * Returns every type whose plugin id appears in the given list.
     */
    List<TransitionType> findTransitionTypeByTransitionPluginIdIn(List<String> transitionPluginIds);
}

/*
 * Spring Data JPA repository for TransitionUIFieldType rows, keyed by the composite
 * TransitionUIFieldTypePK.
 */
package com.wellerix.migration.cma.core.transitions.fields;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldTypePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Transition UIFieldType repository
 */
public interface TransitionUIFieldTypeRepository extends JpaRepository<TransitionUIFieldType, TransitionUIFieldTypePK> {

    /**
     * A derived query that returns every row for the given transitionId, or an empty list when
     * there are none.
     */
    List<TransitionUIFieldType> findAllByTransitionId(Long transitionId);
}

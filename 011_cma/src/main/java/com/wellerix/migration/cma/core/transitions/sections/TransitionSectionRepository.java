/*
 * Spring Data JPA repository for TransitionSection rows, keyed by TransitionSectionPK and also
 * extending ExtendedJpaRepository.
 */
package com.wellerix.migration.cma.core.transitions.sections;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSectionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Transition section repository
 */
public interface TransitionSectionRepository extends JpaRepository<TransitionSection, TransitionSectionPK>,
        ExtendedJpaRepository<TransitionSection> {

    /**
     * A derived query that returns all sections stored for one transition, or an empty list when
     * it has none.
     */
    List<TransitionSection> findAllByTransitionId(Long transitionId);
}

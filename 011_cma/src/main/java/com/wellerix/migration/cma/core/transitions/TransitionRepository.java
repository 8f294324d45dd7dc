/*
 * Spring Data repository for Transition entities keyed by Long, adding the project's
 * ExtendedJpaRepository operations.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionRepository
        extends JpaRepository<Transition, Long>, ExtendedJpaRepository<Transition> {

    /**
     * Derived query that reports whether any transition links this source server to this target
     * server.
     */
    boolean existsBySourceServerIdAndTargetServerId(Long sourceServerId, Long targetServerId);
}

/*
 * Stores transitions by numeric id. Spring Data derives one extra query from the method name,
 * which checks whether a transition already joins a given source server and target server.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionRepository extends JpaRepository<Transition, Long>, ExtendedJpaRepository<Transition> {
    boolean existsBySourceServerIdAndTargetServerId(Long sourceServerId, Long targetServerId);
}

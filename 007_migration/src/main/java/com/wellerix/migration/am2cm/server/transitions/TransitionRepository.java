/*
 * Spring Data JPA repository for transitions keyed by Long id. The exists query lets creation
 * refuse a duplicate ambari server and cm server pair.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionRepository extends JpaRepository<Transition, Long>,
        ExtendedJpaRepository<Transition> {

    boolean existsByAmbariServerIdAndCmServerId(Long ambariServerId, Long cmServerId);
}

/*
 * Spring Data JPA repository for transition configurations, with derived queries scoped by
 * transition id.
 */
package com.wellerix.migration.am2cm.server.transitions.config;

import com.wellerix.migration.am2cm.server.transitions.config.domain.TransitionConfig;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionConfigRepository extends JpaRepository<TransitionConfig, Long> {

    List<TransitionConfig> findAllByTransitionId(Long transitionId);
    /**
     * Newest config by timestamp for the transition, or null when it has none.
     */
    TransitionConfig findFirstByTransitionIdOrderByTimestampDesc(Long transitionId);

    void deleteAllByTransitionId(Long transitionId);

    /**
     * Tells whether a config id belongs to the given transition.
     */
    boolean existsByIdAndTransitionId(Long id, Long transitionId);
}

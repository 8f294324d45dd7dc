/*
 * Spring Data repository for transition configs; each query method is derived from its name and
 * filters by transition id.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfig;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionConfigRepository extends JpaRepository<TransitionConfig, Long> {
  List<TransitionConfig> findAllByTransitionId(Long transitionId);
  /**
   * Returns the config with the newest timestamp, or null when the transition has none.
   */
  TransitionConfig findFirstByTransitionIdOrderByTimestampDesc(Long transitionId);
  void deleteAllByTransitionId(Long transitionId);
  boolean existsByIdAndTransitionId(Long id, Long transitionId);
}

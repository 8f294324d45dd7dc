package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes;

import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.TransitionConfigChange;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data JPA derives this query from the method name, so the entity must have a transitionId
 * property.
 */
public interface TransitionConfigChangeRepository extends JpaRepository<TransitionConfigChange, Long> {

  /**
   *
   * Finds all the Transition Config Changes given a Transition ID.
   *
   * @param id the transition id
   * @return a list of {@link TransitionConfigChange}, empty list if not found
   */
  List<TransitionConfigChange> findAllByTransitionId(Long id);


}

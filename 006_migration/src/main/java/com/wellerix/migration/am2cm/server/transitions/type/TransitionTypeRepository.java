/*
 * Spring Data JPA store for transition types keyed by their TransitionTypes value. The derived
 * finder returns every type whose transitionPluginId appears in the given list.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionTypeRepository extends JpaRepository<TransitionType, TransitionTypes> {
  List<TransitionType> findTransitionTypeByTransitionPluginIdIn(List<String> transitionPluginIds);
}

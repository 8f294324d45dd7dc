/*
 * Spring Data JPA repository for per-transition UI field type rows under a composite key, with a
 * lookup of every row of one transition.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldTypePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUIFieldTypeRepository extends JpaRepository<TransitionUIFieldType, TransitionUIFieldTypePK> {
  List<TransitionUIFieldType> findAllByTransitionId(Long transitionId);
}

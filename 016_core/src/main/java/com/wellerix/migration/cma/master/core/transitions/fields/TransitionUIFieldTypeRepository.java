/*
 * Spring Data repository for per-transition UI field type rows keyed by TransitionUIFieldTypePK;
 * the finder is derived from its name and returns every row with that transition id.
 */
package com.wellerix.migration.cma.master.core.transitions.fields;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUIFieldTypePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUIFieldTypeRepository extends JpaRepository<TransitionUIFieldType, TransitionUIFieldTypePK> {
  List<TransitionUIFieldType> findAllByTransitionId(final Long transitionId);
}

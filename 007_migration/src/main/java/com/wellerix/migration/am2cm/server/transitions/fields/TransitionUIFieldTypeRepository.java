/*
 * Spring Data JPA repository for the UI field types of transitions, keyed by the composite
 * TransitionUIFieldTypePK; it declares no queries of its own.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldTypePK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionUIFieldTypeRepository extends JpaRepository<TransitionUIFieldType, TransitionUIFieldTypePK> {
}

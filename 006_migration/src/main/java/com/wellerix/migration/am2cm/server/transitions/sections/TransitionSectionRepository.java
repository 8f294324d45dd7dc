/*
 * Spring Data JPA repository for transition sections under a composite key, adding the
 * ExtendedJpaRepository operations and a lookup of every section of one transition.
 */
package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSectionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionSectionRepository extends JpaRepository<TransitionSection, TransitionSectionPK>, ExtendedJpaRepository<TransitionSection> {
  List<TransitionSection> findAllByTransitionId(Long transitionId);
}

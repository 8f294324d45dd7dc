/*
 * Spring Data repository for transition sections keyed by the composite TransitionSectionPK; it
 * also inherits ExtendedJpaRepository's methods. findAllByTransitionId is derived from its name
 * and matches the transitionId property, whatever the parameter is called.
 */
package com.wellerix.migration.cma.master.core.transitions.sections;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSectionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionSectionRepository extends JpaRepository<TransitionSection, TransitionSectionPK>, ExtendedJpaRepository<TransitionSection> {
  List<TransitionSection> findAllByTransitionId(final Long id);
}

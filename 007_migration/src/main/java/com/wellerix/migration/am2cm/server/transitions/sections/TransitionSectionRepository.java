package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSectionPK;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Keyed by the composite TransitionSectionPK, and also extends ExtendedJpaRepository.
 */
public interface TransitionSectionRepository extends JpaRepository<TransitionSection, TransitionSectionPK>, ExtendedJpaRepository<TransitionSection> {
}

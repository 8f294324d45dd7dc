package com.wellerix.migration.cma.core.transitions.label_data;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionLabelData;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Transition label data repository
 */
public interface TransitionLabelDataRepository extends JpaRepository<TransitionLabelData, Long>, ExtendedJpaRepository<TransitionLabelData> {
}

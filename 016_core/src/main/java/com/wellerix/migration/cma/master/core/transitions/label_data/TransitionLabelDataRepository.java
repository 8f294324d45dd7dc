/*
 * Spring Data repository for TransitionLabelData keyed by a Long, which the label data service
 * sets to the transition id; it also inherits ExtendedJpaRepository's methods.
 */
package com.wellerix.migration.cma.master.core.transitions.label_data;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionLabelData;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionLabelDataRepository extends JpaRepository<TransitionLabelData, Long>, ExtendedJpaRepository<TransitionLabelData> {
}

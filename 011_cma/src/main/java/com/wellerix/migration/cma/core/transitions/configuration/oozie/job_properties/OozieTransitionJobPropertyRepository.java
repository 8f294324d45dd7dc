/*
 * Spring Data repository for per-transition copies of Oozie job properties. It combines the shared
 * property queries of OozieJobPropertyRepository with ExtendedJpaRepository, and every finder
 * declared here filters by transition id.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.properties.OozieJobPropertyRepository;

import java.util.List;

public interface OozieTransitionJobPropertyRepository
  extends OozieJobPropertyRepository<OozieTransitionJobProperty>,
  ExtendedJpaRepository<OozieTransitionJobProperty> {

  /**
   * Single result: null when no row matches, and an exception when several do.
   */
  OozieTransitionJobProperty findByTransitionIdAndPathAndKey(Long transitionId, String path, String key);

  List<OozieTransitionJobProperty> findAllByTransitionId(Long transitionId);

  List<OozieTransitionJobProperty> findAllByTransitionIdAndPath(Long transitionId, String path);

  /**
   * Used by the bulk update to find every property with a given key that still holds a given old
   * value.
   */
  List<OozieTransitionJobProperty> findAllByTransitionIdAndKeyAndValue(Long transitionId, String key, String value);
}

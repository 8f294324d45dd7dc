/*
 * Repository for the per-transition copies of Oozie job properties. It joins the shared property
 * queries with the extended JPA base and adds derived lookups by transition, path, key and value.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_properties;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties.OozieJobPropertyRepository;

import java.util.List;

public interface OozieTransitionJobPropertyRepository extends OozieJobPropertyRepository<OozieTransitionJobProperty>,
        ExtendedJpaRepository<OozieTransitionJobProperty> {

    /**
     * Returns null when no row matches, and Spring Data throws if more than one row matches.
     */
    OozieTransitionJobProperty findByTransitionIdAndPathAndKey(Long transitionId, String path, String key);

    List<OozieTransitionJobProperty> findAllByTransitionId(Long transitionId);

    List<OozieTransitionJobProperty> findAllByTransitionIdAndPath(Long transitionId, String path);

    /**
     * Matches across every path of the transition, so one key and value pair can hit rows under
     * several workflows.
     */
    List<OozieTransitionJobProperty> findAllByTransitionIdAndKeyAndValue(Long transitionId, String key, String value);
}

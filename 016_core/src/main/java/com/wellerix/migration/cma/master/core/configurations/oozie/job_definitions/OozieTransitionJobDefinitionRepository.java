/*
 * Spring Data queries for transition job definitions, keyed by transition id and path.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinitionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieTransitionJobDefinitionRepository  extends JpaRepository<OozieTransitionJobDefinition, OozieTransitionJobDefinitionPK> {
    /**
     * Returns null when no row matches.
     */
    OozieTransitionJobDefinition findByTransitionIdAndPath(Long transitionId, String path);

    /**
     * Derived Like queries add no wildcards, so the caller must put any % in path.
     */
    List<OozieTransitionJobDefinition> findAllByTransitionIdAndPathLikeIgnoreCase(Long transitionId, String path);

    List<OozieTransitionJobDefinition> findAllByTransitionId(Long transitionId);

    void deleteAllByTransitionId(Long transitionId);
}

/*
 * Spring Data JPA repository for transition job definitions stored under a composite key; each
 * query is derived from its method name over the transitionId and path properties.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinitionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieTransitionJobDefinitionRepository extends JpaRepository<OozieTransitionJobDefinition, OozieTransitionJobDefinitionPK> {

    /**
     * Returns null when no row matches; if several matched, Spring Data throws rather than picking
     * one.
     */
    OozieTransitionJobDefinition findByTransitionIdAndPath(Long transitionId, String path);

    /**
     * Like adds no wildcards, so the caller must put % into path itself; letter case is ignored
     * when matching.
     */
    List<OozieTransitionJobDefinition> findAllByTransitionIdAndPathLikeIgnoreCase(Long transitionId, String path);

    List<OozieTransitionJobDefinition> findAllByTransitionId(Long transitionId);

    /**
     * Derived deletes load the matching entities and remove them one by one, so this needs an
     * active transaction.
     */
    void deleteAllByTransitionId(Long transitionId);
}

/*
 * Spring Data repository shared by the policy subtypes, with queries derived from the method
 * names. It offers lookups by source cluster, by transition (optionally with state or paging), by
 * source and target cluster pair, and by transition plus name, along with a bulk delete by
 * transition.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Parent repository for all replication manager policy classes.
 * @param <T> replication manager policy class.
 */
public interface RMPolicyRepository<T extends RMPolicy> extends JpaRepository<T, Long>, ExtendedJpaRepository<T> {
    Page<T> findAllBySourceClusterId(SourceClusterPK sourceClusterPK, Pageable pageable);

    List<T> findAllByTransitionIdAndRmPolicyState(Long transitionId, RMPolicyState rmPolicyState);

    List<T> findAllByTransitionId(Long transitionId);

    Page<T> findAllByTransitionId(Long transitionId, Pageable pageable);

    List<T> findAllBySourceClusterIdAndTargetClusterId(SourceClusterPK sourceClusterId, TargetClusterPK targetClusterId);

    void deleteByTransitionId(Long transitionId);

    /**
     * Returns a single policy, so at most one row should match a transition id and name; more than
     * one match makes the derived query fail.
     */
    T findByTransitionIdAndName(Long transitionId, String name);
}

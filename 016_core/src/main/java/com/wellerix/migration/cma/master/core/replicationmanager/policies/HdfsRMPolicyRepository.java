/*
 * Extends the shared RM policy repository for HDFS policies: it narrows the state-filtered lookup
 * to HdfsRMPolicy and adds a query for NEW policies that collide with SUBMITTED ones.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Query;

public interface HdfsRMPolicyRepository extends RMPolicyRepository<HdfsRMPolicy>, ExtendedJpaRepository<HdfsRMPolicy> {
    /**
     * Redeclares the inherited finder with HdfsRMPolicy as the element type. It selects the
     * transition's policies whose state is any of the listed ones.
     */
    @Override
    List<HdfsRMPolicy> findAllByTransitionIdAndRmPolicyStateIn(Long transitionId, List<RMPolicyState> rmPolicyStates);

    /**
     * A NEW policy conflicts when a SUBMITTED policy has the same source and target cluster as the
     * transition, the same fsLocationId and the same targetPath. There is no table join, so the
     * query does not use distinct.
     */
    @Query("""
        SELECT p FROM HdfsRMPolicy p
            join p.transition t
        WHERE p.transitionId = ?1 and p.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.NEW
            and EXISTS (SELECT 1 FROM HdfsRMPolicy sp WHERE sp.sourceClusterId.serverId = t.sourceServerId and sp.sourceClusterId.clusterId = t.sourceClusterId
                and sp.targetClusterId.serverId = t.targetServerId and sp.targetClusterId.clusterId = t.targetClusterId
                and p.fsLocationId = sp.fsLocationId and p.targetPath = sp.targetPath
                and sp.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.SUBMITTED)
        """)
    Set<HdfsRMPolicy> findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(Long transitionId);

}

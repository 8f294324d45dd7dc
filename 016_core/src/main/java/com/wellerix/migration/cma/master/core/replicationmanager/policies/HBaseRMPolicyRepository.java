/*
 * Adds to the shared RM policy repository methods a query that finds a transition's NEW HBase
 * policies that collide with already SUBMITTED HBase policies.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;

import java.util.Set;

import org.springframework.data.jpa.repository.Query;

public interface HBaseRMPolicyRepository extends RMPolicyRepository<HBaseRMPolicy>,
    ExtendedJpaRepository<HBaseRMPolicy> {

  /**
   * A NEW policy of the transition conflicts when some SUBMITTED policy has the same source and
   * target cluster as the transition, the same targetPath, and at least one shared table. Joining
   * the tables yields one row per table, so distinct collapses these to one row per policy.
   */
  @Query("""
      SELECT distinct p FROM HBaseRMPolicy p
          join p.transition t
          join p.hBaseTables hb
      WHERE p.transitionId = ?1 and p.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.NEW
          and EXISTS (SELECT 1 FROM HBaseRMPolicy sp WHERE sp.sourceClusterId.serverId = t.sourceServerId and sp.sourceClusterId.clusterId = t.sourceClusterId
              and sp.targetClusterId.serverId = t.targetServerId and sp.targetClusterId.clusterId = t.targetClusterId
              and p.targetPath = sp.targetPath and sp.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.SUBMITTED
              and hb member of sp.hBaseTables )
      """)
  Set<HBaseRMPolicy> findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(Long transitionId);
}

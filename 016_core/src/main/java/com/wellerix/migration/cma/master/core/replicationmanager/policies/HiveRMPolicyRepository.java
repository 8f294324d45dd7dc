/*
 * Adds to the shared RM policy repository a query for a transition's NEW Hive policies that
 * collide with SUBMITTED Hive policies.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;

import java.util.Set;

import org.springframework.data.jpa.repository.Query;

public interface HiveRMPolicyRepository extends RMPolicyRepository<HiveRMPolicy>, ExtendedJpaRepository<HiveRMPolicy>{

  /**
   * A NEW policy conflicts when a SUBMITTED policy has the same source and target cluster as the
   * transition, the same targetPath and at least one common Hive table. distinct removes the
   * duplicates that the table join produces.
   */
  @Query("""
      SELECT distinct p FROM HiveRMPolicy p
          join p.transition t
          join p.hiveTables ht
      WHERE p.transitionId = ?1 and p.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.NEW
          and EXISTS (SELECT 1 from HiveRMPolicy sp WHERE sp.sourceClusterId.serverId = t.sourceServerId and sp.sourceClusterId.clusterId = t.sourceClusterId
              and sp.targetClusterId.serverId = t.targetServerId and sp.targetClusterId.clusterId = t.targetClusterId
              and p.targetPath = sp.targetPath and sp.rmPolicyState = com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.SUBMITTED
              and ht member of sp.hiveTables)
      """)
  Set<HiveRMPolicy> findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(Long transitionId);

}

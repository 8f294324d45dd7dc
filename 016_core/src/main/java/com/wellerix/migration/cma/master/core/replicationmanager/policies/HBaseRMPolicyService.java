/*
 * Reads and changes the state of a transition's HBase replication policies. The changes are made
 * on entities loaded inside a write transaction, so JPA writes them on commit.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HBaseRMPolicyService {

  private final HBaseRMPolicyRepository hBaseRMPolicyRepository;

  public HBaseRMPolicyService(HBaseRMPolicyRepository hBaseRMPolicyRepository) {
    this.hBaseRMPolicyRepository = hBaseRMPolicyRepository;
  }

  @Transactional(readOnly = true)
  public List<HBaseRMPolicy> getTransitionPolicyDefinitions(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    return hBaseRMPolicyRepository.findAllByTransitionIdAndRmPolicyStateIn(transitionId, rmPolicyStates);
  }

  /**
   * Sets every policy of the transition to the given state. toList is the terminal operation, so
   * it forces peek to run. The state change is persisted when the transaction commits, without an
   * explicit save.
   */
  @Transactional
  public List<HBaseRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {
    return hBaseRMPolicyRepository.findAllByTransitionId(transitionId).stream()
        .peek(hiveRMPolicy -> hiveRMPolicy.setRmPolicyState(rmPolicyState)).toList();
  }

  /**
   * Marks each conflicting NEW policy as CONFLICTED with a status message. If nothing conflicts,
   * nothing changes.
   */
  @Transactional
  public void refreshNewPolicies(Long transitionId) {
    hBaseRMPolicyRepository.findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(transitionId).forEach(hBaseRMPolicy -> {
      hBaseRMPolicy.setRmPolicyState(RMPolicyState.CONFLICTED);
      hBaseRMPolicy.setStatusMsg("Policies conflicted with other submitted policies.");
    });
  }
}

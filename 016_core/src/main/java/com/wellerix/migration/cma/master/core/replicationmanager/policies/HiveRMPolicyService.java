/*
 * Reads and changes the state of a transition's Hive replication policies. The state changes are
 * made on managed entities within a transaction, so they reach the database on commit.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveRMPolicyService {

  private final HiveRMPolicyRepository hiveRMPolicyRepository;

  public HiveRMPolicyService(HiveRMPolicyRepository hiveRMPolicyRepository) {
    this.hiveRMPolicyRepository = hiveRMPolicyRepository;
  }

  /**
   * readOnly marks this as a read-only transaction, since it only reads state.
   */
  @Transactional(readOnly = true)
  public List<HiveRMPolicy> getTransitionPolicyDefinitions(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    return hiveRMPolicyRepository.findAllByTransitionIdAndRmPolicyStateIn(transitionId, rmPolicyStates);
  }

  /**
   * Assigns the state to every policy of the transition. The collect call runs the peek, and the
   * entities are updated on commit without a save call.
   */
  @Transactional
  public List<HiveRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {

    return hiveRMPolicyRepository.findAllByTransitionId(transitionId).stream()
        .peek(hiveRMPolicy -> hiveRMPolicy.setRmPolicyState(rmPolicyState))
        .collect(Collectors.toList());
  }

  /**
   * Each NEW policy that shares a table and target path with a SUBMITTED one becomes CONFLICTED
   * and gets a status message.
   */
  @Transactional
  public void refreshNewPolicies(Long transitionId) {
    hiveRMPolicyRepository.findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(transitionId).forEach(hiveRMPolicy -> {
      hiveRMPolicy.setRmPolicyState(RMPolicyState.CONFLICTED);
      hiveRMPolicy.setStatusMsg("Policies conflicted with other submitted policies.");
    });
  }

}

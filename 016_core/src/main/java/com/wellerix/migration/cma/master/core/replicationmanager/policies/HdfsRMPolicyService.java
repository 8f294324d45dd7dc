/*
 * Reads and changes the state of a transition's HDFS replication policies. Each change is applied
 * to managed entities inside a transaction and persisted on commit.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class HdfsRMPolicyService {

  private final HdfsRMPolicyRepository hdfsRMPolicyRepository;

  /**
   * Unlike the Hive and HBase services, this read is not marked readOnly.
   */
  @Transactional
  public List<HdfsRMPolicy> getTransitionPolicyDefinitions(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    return hdfsRMPolicyRepository.findAllByTransitionIdAndRmPolicyStateIn(transitionId, rmPolicyStates);
  }


  /**
   * Sets each NEW policy that matches a SUBMITTED one on location and path to CONFLICTED, and
   * records the reason in its status message.
   */
  @Transactional
  public void refreshNewPolicies(Long transitionId) {
    hdfsRMPolicyRepository.findAllNewPoliciesWhichConflictWithOtherSubmittedPolicies(transitionId).forEach(hdfsRMPolicy -> {
      hdfsRMPolicy.setRmPolicyState(RMPolicyState.CONFLICTED);
      hdfsRMPolicy.setStatusMsg("Policies conflicted with other submitted policies.");
    });
  }

  /**
   * Assigns the state to every policy of the transition. Collecting the stream runs the peek; the
   * updates are written on commit.
   */
  @Transactional
  public List<HdfsRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {

    return hdfsRMPolicyRepository.findAllByTransitionId(transitionId).stream()
        .peek(hdfsRMPolicy -> hdfsRMPolicy.setRmPolicyState(rmPolicyState))
        .collect(Collectors.toList());
  }

}

/*
 * Hive counterpart of the HDFS policy service. It lists a transition's policies still in NEW state
 * and sets one given state on all policies of a transition.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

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

    @Transactional(readOnly = true)
    public List<HiveRMPolicy> getNewTransitionHivePolicyDefinitions(Long transitionId) {
        return hiveRMPolicyRepository.findAllByTransitionIdAndRmPolicyState(transitionId, RMPolicyState.NEW);
    }

    /**
     * Returns the same managed entities it changed; their new state is written when the
     * transaction commits, with no explicit save.
     */
    @Transactional
    public List<HiveRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {
        // For a transition id with no policies, the result is an empty list and nothing is
        // updated.
        return hiveRMPolicyRepository.findAllByTransitionId(transitionId).stream()
                .peek(hiveRMPolicy -> hiveRMPolicy.setRmPolicyState(rmPolicyState))
                .collect(Collectors.toList());
    }
}

/*
 * Reads and changes the HBase policies of one transition through HBaseRMPolicyRepository, with
 * each method in its own Spring transaction. Callers can fetch only the NEW policies, all of them,
 * or all of them with their state overwritten.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HBaseRMPolicyService {

    private final HBaseRMPolicyRepository hBaseRMPolicyRepository;

    public HBaseRMPolicyService(HBaseRMPolicyRepository hBaseRMPolicyRepository) {
        this.hBaseRMPolicyRepository = hBaseRMPolicyRepository;
    }

    @Transactional(readOnly = true)
    public List<HBaseRMPolicy> getNewTransitionPolicyDefinitions(Long transitionId) {
        // Policies of the transition in any other state are left out, and the read-only
        // transaction does no writing.
        return hBaseRMPolicyRepository.findAllByTransitionIdAndRmPolicyState(transitionId, RMPolicyState.NEW);
    }

    @Transactional
    public List<HBaseRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {
        // Sets the state on each loaded policy in place and makes no explicit save call. peek only
        // runs because collect is the terminal step, and the returned list holds those changed
        // objects.
        return hBaseRMPolicyRepository.findAllByTransitionId(transitionId).stream()
                .peek(hiveRMPolicy -> hiveRMPolicy.setRmPolicyState(rmPolicyState))
                .collect(Collectors.toList());
    }

    @Transactional
    public List<HBaseRMPolicy> getPoliciesByTransition(Long transitionId) {
        return hBaseRMPolicyRepository.findAllByTransitionId(transitionId);
    }
}

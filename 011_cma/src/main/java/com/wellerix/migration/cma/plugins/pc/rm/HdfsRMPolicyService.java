/*
 * Reads and changes the HDFS policies of one transition through HdfsRMPolicyRepository, with each
 * method in its own Spring transaction. Callers can fetch only the NEW policies, all of them, or
 * all of them with their state overwritten.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HdfsRMPolicyService {

    private final HdfsRMPolicyRepository hdfsRMPolicyRepository;

    public HdfsRMPolicyService(HdfsRMPolicyRepository hdfsRMPolicyRepository) {
        this.hdfsRMPolicyRepository = hdfsRMPolicyRepository;
    }

    @Transactional(readOnly = true)
    public List<HdfsRMPolicy> getNewTransitionPolicyDefinitions(Long transitionId) {
        // Policies of the transition in any other state are left out, and the read-only
        // transaction does no writing.
        return hdfsRMPolicyRepository.findAllByTransitionIdAndRmPolicyState(transitionId, RMPolicyState.NEW);
    }

    @Transactional
    public List<HdfsRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {
        // Sets the state on each loaded policy in place and makes no explicit save call. peek only
        // runs because collect is the terminal step, and the returned list holds those changed
        // objects.
        return hdfsRMPolicyRepository.findAllByTransitionId(transitionId).stream()
                .peek(hdfsRMPolicy -> hdfsRMPolicy.setRmPolicyState(rmPolicyState))
                .collect(Collectors.toList());
    }

    @Transactional
    public List<HdfsRMPolicy> getPoliciesByTransition(Long transitionId) {
        return hdfsRMPolicyRepository.findAllByTransitionId(transitionId);
    }
}

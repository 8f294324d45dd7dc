/*
 * Loads the Hive policies stored for a transition through HiveRMPolicyRepository, either only
 * those in state NEW or all of them, and can move every policy of a transition to a given state.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveRMPolicyService {
    private final HiveRMPolicyRepository hiveRMPolicyRepository;

    public HiveRMPolicyService(HiveRMPolicyRepository hiveRMPolicyRepository){
        this.hiveRMPolicyRepository = hiveRMPolicyRepository;
    }

    @Transactional(readOnly = true)
    public List<HiveRMPolicy> getNewTransitionPolicyDefinitions(final Long transitionId) {
        return this.hiveRMPolicyRepository.findAllByTransitionIdAndRmPolicyState(transitionId,  RMPolicyState.NEW);
    }

    /**
     * Loads every policy of the transition regardless of state and sets the new state on each one;
     * peek runs because collect is a terminal operation, and no explicit save is made here, so the
     * returned list holds the modified entities.
     */
    @Transactional
    public List<HiveRMPolicy> updateStateOfTransitionPolicies(final Long transitionId, final RMPolicyState rmPolicyState) {
        return this.hiveRMPolicyRepository.findAllByTransitionId(transitionId).stream()
                .peek(hiveRMPolicy -> hiveRMPolicy.setRmPolicyState(rmPolicyState))
                .collect(Collectors.toList());
    }

    @Transactional
    public List<HiveRMPolicy> getPoliciesByTransition(final Long transitionId){
        return this.hiveRMPolicyRepository.findAllByTransitionId(transitionId);
    }


}

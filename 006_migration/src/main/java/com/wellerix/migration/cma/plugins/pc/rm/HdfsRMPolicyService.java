/*
 * Reads and changes the HDFS policies of one transition through HdfsRMPolicyRepository. The read
 * returns only the policies still in NEW state. The update sets the given state on every policy of
 * the transition and relies on the surrounding transaction to write the change.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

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
        return hdfsRMPolicyRepository.findAllByTransitionIdAndRmPolicyState(transitionId, RMPolicyState.NEW);
    }

    /**
     * No save call is made because the loaded entities are managed in this transaction, so their
     * state changes are flushed on commit.
     */
    @Transactional
    public List<HdfsRMPolicy> updateStateOfTransitionPolicies(Long transitionId, RMPolicyState rmPolicyState) {
        // peek sets the state on each element as collect pulls it through; a transition with no
        // policies gives an empty list and no writes.
        return hdfsRMPolicyRepository.findAllByTransitionId(transitionId).stream()
                .peek(hdfsRMPolicy -> hdfsRMPolicy.setRmPolicyState(rmPolicyState))
                .collect(Collectors.toList());
    }
}

package com.wellerix.migration.cma.master.core.sources.scan;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * RM policy to API view mapper
 */
public class RMPolicyMapper {

    private RMPolicyMapper() {
    }

    /**
     * Maps RM policy entities to view.
     *
     * @param rmPolicies RM policy entities
     *
     * @return RM policy view list
     */
    public static List<RMPolicyView> toRMPolicyViews(List<? extends RMPolicy> rmPolicies) {
        // A null input list maps to an empty list, never null; null elements are not filtered and
        // would fail in toRMPolicyView.
        return Optional.ofNullable(rmPolicies).orElse(Collections.emptyList())
                .stream()
                .map(RMPolicyMapper::toRMPolicyView)
                .collect(Collectors.toList());
    }

    /**
     * Maps RM policy entity to view.
     *
     * @param rmPolicy RM policy entity
     *
     * @return RM policy view
     */
    public static RMPolicyView toRMPolicyView(RMPolicy rmPolicy) {
        // Expects a non-null policy; a null argument throws NullPointerException at getName. The
        // entity name becomes policyName.
        return RMPolicyView.builder()
                .policyName(rmPolicy.getName())
                .policyState(rmPolicy.getRmPolicyState())
                .policyStatusMsg(rmPolicy.getStatusMsg())
                .build();
    }
}

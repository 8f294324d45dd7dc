/*
 * Flat view of one RM policy, filled by RMPolicyMapper from an entity's name, status message and
 * state.
 */
package com.wellerix.migration.cma.master.core.sources.scan;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * RM policy view
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RMPolicyView {
    private String policyName;
    private String policyStatusMsg;
    /**
     * Enum state copied straight from the entity.
     */
    private RMPolicyState policyState;
}

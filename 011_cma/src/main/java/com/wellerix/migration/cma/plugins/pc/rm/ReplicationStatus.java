/*
 * Carries a replication policy's name, its RMPolicyState and a status message, built through the
 * builder or either constructor.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ReplicationStatus {

    private String policyName;
    private String statusMessage;
    private RMPolicyState state;
}

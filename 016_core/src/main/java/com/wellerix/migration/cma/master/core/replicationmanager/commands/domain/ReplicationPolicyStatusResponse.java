package com.wellerix.migration.cma.master.core.replicationmanager.commands.domain;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

/**
 * Policy Status Response containing errors if any or
 * Replication Manager state
 */
public record ReplicationPolicyStatusResponse(
        String policyName, String responseCode, RMPolicyState policyState, RMPolicyState lastJobState, String errorMessage)
{
}

/*
 * Turns two kinds of status sources into ReplicationPolicyStatusResponse objects: a policy entry
 * from a policy listing, and a cluster job response for a command. For a policy, the response
 * carries the policy's own state plus the state and message of its last job in list order. For a
 * job, it carries the job state, the last child state that can be mapped, and an error text only
 * when the job maps to FAILED.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListPoliciesResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for processing different types of replication policy responses and converting them
 * to standardized ReplicationPolicyStatusResponse objects.
 */
public class ReplicationPolicyResponseProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationPolicyResponseProcessor.class);
    private static final String RESPONSE_CODE_SUCCESS = "SUCCESS";
    private static final String RESPONSE_CODE_NOT_FOUND = "NOT_FOUND";

    /**
     * An empty Optional yields NOT_FOUND as both the response code and the state, with null job
     * fields; a present policy always gets the code SUCCESS.
     */
    public ReplicationPolicyStatusResponse processPolicyStatus(String policyName, Optional<ListPoliciesResponse.Policy> optionalPolicy) {
        if (optionalPolicy.isEmpty()) {
            return new ReplicationPolicyStatusResponse(
                    policyName,
                    RESPONSE_CODE_NOT_FOUND,
                    RMPolicyState.NOT_FOUND,
                    null,
                    null
            );
        }

        ListPoliciesResponse.Policy policy = optionalPolicy.get();

        RMPolicyState policyState = RMPolicyState.toState(policy.getStatus());
        RMPolicyState lastJobState = extractLastJobState(policy);
        String lastJobMessage = extractLastJobMessage(policy);

        return new ReplicationPolicyStatusResponse(
                policyName,
                RESPONSE_CODE_SUCCESS,
                policyState,
                lastJobState,
                lastJobMessage
        );
    }

    /**
     * The command id fills the response code slot as text; for example, 42L becomes "42". The job
     * status is mapped by its enum name, and the error text is built only when that maps to
     * FAILED.
     */
    public ReplicationPolicyStatusResponse processClusterJobResponse(RMPolicyView rmPolicyView, ClusterJobResponse clusterJobResult, Long commandId) {
        RMPolicyState state = RMPolicyState.toState(clusterJobResult.getStatus().name());
        RMPolicyState latestJobState = extractLatestJobStateFromChildren(clusterJobResult);
        String errorMessage = RMPolicyState.FAILED.equals(state) ?
                ReplicationManagerUtils.clusterJobResultToLogMessage(clusterJobResult) :
                null;
        return new ReplicationPolicyStatusResponse(
                rmPolicyView.getName(),
                String.valueOf(commandId),
                state,
                latestJobState,
                errorMessage
        );
    }

    /**
     * A last job with a null status gives a null state instead of a toState lookup; no jobs also
     * gives null.
     */
    private RMPolicyState extractLastJobState(ListPoliciesResponse.Policy policy) {
        return extractLatestJob(policy)
                .filter(job -> job.getStatus() != null)
                .map(job -> RMPolicyState.toState(job.getStatus()))
                .orElse(null);
    }

    private String extractLastJobMessage(ListPoliciesResponse.Policy policy) {
        return extractLatestJob(policy)
                .map(ListPoliciesResponse.Job::getMessage)
                .orElse(null);
    }

    /**
     * "Latest" means the last element in list order: the reduce keeps the second element of each
     * pair, so it ends on the final job. A null or empty job list gives an empty Optional.
     */
    private Optional<ListPoliciesResponse.Job> extractLatestJob(ListPoliciesResponse.Policy policy) {
        return Optional.ofNullable(policy.getJobs())
                .flatMap(jobs -> jobs.stream().reduce((first, second) -> second));
    }

    /**
     * Children whose status is null or cannot be mapped are dropped before the last one is taken,
     * so if the final child cannot be mapped, the previous mappable child's state is returned. A
     * null children list, or no mappable child, gives null.
     */
    private RMPolicyState extractLatestJobStateFromChildren(ClusterJobResponse clusterJobResult) {
        return Optional.ofNullable(clusterJobResult.getChildren())
                .flatMap(jobs -> jobs.stream()
                        .map(this::safelyParseJobState)
                        .flatMap(Optional::stream)
                        .reduce((first, second) -> second)
                )
                .orElse(null);
    }

    /**
     * An IllegalArgumentException from RMPolicyState.toState is treated as an unknown status: it
     * is logged as a warning and yields empty, so one odd child does not fail the whole response.
     */
    private Optional<RMPolicyState> safelyParseJobState(ClusterJobResponse.Child child) {
        try {
            return Optional.ofNullable(child.getStatus())
                    .map(status -> RMPolicyState.toState(status.name()));
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unknown job status: {}", child.getStatus(), e);
            return Optional.empty();
        }
    }
}

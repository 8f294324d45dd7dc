/*
 * Marks a transition's replication policies as FAILED when the target cluster reports them as
 * failed. It loads the transition's RMPolicy records and the Transition itself, then fetches the
 * policies on the target server and cluster that the transition names. It matches the two lists by
 * policy name and sets FAILED on each local record whose remote counterpart has status "FAILED".
 * Its action type is POST_FAILED.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies.actions;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clusters.clients.PCTargetClientService;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PoliciesFailedPostAction implements TransitionServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PoliciesFailedPostAction.class);
    /**
     * Supplies the RMPolicy records of a transition; these records are the objects whose state
     * this action changes.
     */
    private final RMPolicyProvider rmPolicyService;
    private final PCTargetClientService targetClientService;
    private final TransitionProvider transitionProvider;

    public PoliciesFailedPostAction(RMPolicyProvider rmPolicyService, PCTargetClientService targetClientService,
                                    TransitionProvider transitionProvider) {
        this.rmPolicyService = rmPolicyService;
        this.targetClientService = targetClientService;
        this.transitionProvider = transitionProvider;
    }

    public ServerActionType getServerActionType() {
        return ServerActionType.POST_FAILED;
    }

    @Override
    public void performServerAction(Long transitionId, Long transitionStepId) {
        LOGGER.debug("running wait for policies post fail action");
        List<RMPolicy> rmPolicies = rmPolicyService.getRmPolicies(transitionId);
        Transition transition = transitionProvider.getTransition(transitionId);
        // If the transition is unknown or has no policies, the target is never queried and nothing
        // changes.
        if (transition != null && CollectionUtils.isNotEmpty(rmPolicies)) {
            // Indexes the local records by name so each remote policy needs one lookup.
            // Collectors.toMap throws IllegalStateException if two records share a name.
            Map<String, RMPolicy> policiesByName = rmPolicies.stream().collect(Collectors.toMap(RMPolicy::getName, Function.identity()));
            List<Policy> cpPolicies = targetClientService.getPolicies(transition.getTargetServer(),
                    transition.getTargetClusterId());

            for (Policy policy : cpPolicies) {
                // The match is exact and case-sensitive, and StringUtils.equals treats a null
                // status as no match. Remote policies without a local record of the same name are
                // ignored. Example: local a, b with remote a FAILED, b RUNNING, c FAILED sets only
                // a to FAILED.
                if (policiesByName.containsKey(policy.getName()) && StringUtils.equals("FAILED", policy.getStatus())) {
                    policiesByName.get(policy.getName()).setRmPolicyState(RMPolicyState.FAILED);
                    LOGGER.debug("policy status updated: {} new status: {}", policy.getName(), policy.getStatus());
                }
            }
        }
    }
}

/*
 * Sets the transition's Hive replication policies to SUBMITTED as a POST_ACTION step. The whole
 * job is one call to HiveRMPolicyService.updateStateOfTransitionPolicies. That service decides
 * which policies belong to the transition and how the new state is stored.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies.actions;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.HiveRMPolicyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SubmitHivePolicyPostActionTransition implements TransitionServerAction {


    private static final Logger LOGGER = LoggerFactory.getLogger(SubmitHivePolicyPostActionTransition.class);
    private final HiveRMPolicyService hiveRMPolicyService;


    public SubmitHivePolicyPostActionTransition(HiveRMPolicyService hiveRMPolicyService) {
        this.hiveRMPolicyService = hiveRMPolicyService;
    }

    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(Long transitionId, Long transitionStepId) {
        LOGGER.debug("running hive policy post action");
        // The target state is always SUBMITTED, so running the step again for the same transition
        // requests the same state.
        hiveRMPolicyService.updateStateOfTransitionPolicies(transitionId, RMPolicyState.SUBMITTED);
    }
}

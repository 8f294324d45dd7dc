/*
 * Sets the transition's HDFS replication policies to SUBMITTED as a POST_ACTION step. The whole
 * job is one call to HdfsRMPolicyService.updateStateOfTransitionPolicies. That service decides
 * which policies belong to the transition and how the new state is stored.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies.actions;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.HdfsRMPolicyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SubmitHdfsPolicyPostActionTransition implements TransitionServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubmitHdfsPolicyPostActionTransition.class);
    private final HdfsRMPolicyService hdfsRMPolicyService;

    public SubmitHdfsPolicyPostActionTransition(HdfsRMPolicyService hdfsRMPolicyService) {
        this.hdfsRMPolicyService = hdfsRMPolicyService;
    }

    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(Long transitionId, Long transitionStepId) {
        LOGGER.debug("running hdfs policy post action");
        // The target state is always SUBMITTED, so running the step again for the same transition
        // requests the same state.
        hdfsRMPolicyService.updateStateOfTransitionPolicies(transitionId, RMPolicyState.SUBMITTED);
    }
}

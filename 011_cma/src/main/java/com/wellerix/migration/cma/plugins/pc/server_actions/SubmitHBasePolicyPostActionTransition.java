/*
 * Post-action that asks HBaseRMPolicyService to set the transition's policies to SUBMITTED. Which
 * policies are affected, and whether the change is stored, is decided by that service's
 * updateStateOfTransitionPolicies.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.plugins.pc.rm.HBaseRMPolicyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SubmitHBasePolicyPostActionTransition implements TransitionServerAction {


  private final static Logger LOGGER =
      LoggerFactory.getLogger(SubmitHBasePolicyPostActionTransition.class);

  private final HBaseRMPolicyService hBaseRMPolicyService;

  public SubmitHBasePolicyPostActionTransition(HBaseRMPolicyService hBaseRMPolicyService) {
    this.hBaseRMPolicyService = hBaseRMPolicyService;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_ACTION;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {
    LOGGER.debug("running hive policy post action");
    // The target state is fixed and the step id is ignored, so repeated runs request the same
    // SUBMITTED state again.
    hBaseRMPolicyService.updateStateOfTransitionPolicies(transitionId,
        RMPolicyState.SUBMITTED);
  }
}

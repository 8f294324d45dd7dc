/*
 * Registered as a POST_FAILED action, it marks as FAILED those of a transition's RM policies that
 * the target cluster reports as FAILED. It loads the transition's RMPolicy entities and the
 * Transition, indexes the entities by name, then fetches the target cluster's policies through
 * PCTargetClientService and matches them by name.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyService;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientService;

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


  private final static Logger LOGGER = LoggerFactory.getLogger(PoliciesFailedPostAction.class);

  private final RMPolicyService rmPolicyService;

  private final PCTargetClientService targetClientService;

  private final TransitionProvider transitionProvider;

  public PoliciesFailedPostAction(RMPolicyService rmPolicyService,
      PCTargetClientService targetClientService, TransitionProvider transitionProvider) {
    this.rmPolicyService = rmPolicyService;
    this.targetClientService = targetClientService;
    this.transitionProvider = transitionProvider;
  }


  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_FAILED;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {
    LOGGER.debug("running wait for policies post fail action");
    List<RMPolicy> rmPolicies = rmPolicyService.getRmPolicies(transitionId);
    Transition transition = transitionProvider.getTransition(transitionId);
    // A null transition or a null or empty policy list skips the remote call, because the target
    // server and cluster id come from the transition.
    if (transition != null && CollectionUtils.isNotEmpty(rmPolicies)) {
      // Collectors.toMap throws IllegalStateException if two RM policies share a name. The map
      // values are the same RMPolicy objects as in the list, so setting the state through the map
      // changes those entities.
      Map<String, RMPolicy> policiesByName =
          rmPolicies.stream().collect(Collectors.toMap(RMPolicy::getName, Function.identity()));
      List<Policy> cpPolicies = targetClientService.getPolicies(transition.getTargetServer(),
          transition.getTargetClusterId());
      for (Policy policy : cpPolicies) {
        // Example: if the local policies are p1 and p2 and the target returns p1 FAILED, p2
        // RUNNING and p3 FAILED, only p1 becomes FAILED, p2 keeps its state and p3 is ignored.
        // StringUtils.equals is null-safe, so a null status never matches.
        if (policiesByName.containsKey(policy.getName()) && StringUtils.equals("FAILED",
            policy.getStatus())) {
          policiesByName.get(policy.getName()).setRmPolicyState(RMPolicyState.FAILED);
          LOGGER.debug("policy status updated: {} new status: {}", policy.getName(),
              policy.getStatus());
        }
      }
    }
  }
}

/*
 * Static helpers that copy RMPolicy domain objects into RMPolicyView objects, one view per policy,
 * keeping the list order.
 */
package com.wellerix.migration.cma.core.sources.scan;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;

import java.util.List;
import java.util.stream.Collectors;

public class RMPolicyMapper {

  /**
   * Maps each element through toRMPolicyView; a null list throws NullPointerException at stream().
   */
  public static List<RMPolicyView> toRMPolicyViews(List<? extends RMPolicy> policies) {
    return policies
      .stream()
      .map(RMPolicyMapper::toRMPolicyView)
      .collect(Collectors.toList());
  }

  public static RMPolicyView toRMPolicyView(RMPolicy policy) {
    return RMPolicyView.builder()
      .policyName(policy.getName())
      .policyState(policy.getRmPolicyState())
      .policyStatusMsg(policy.getStatusMsg())
      .build();
  }

}

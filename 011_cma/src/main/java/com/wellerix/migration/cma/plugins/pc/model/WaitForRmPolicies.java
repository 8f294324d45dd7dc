/*
 * Describes one policy to wait on: its name, expected state, submit type, policy class, service
 * and a frequency in seconds. Jackson uses snake_case names, so expectedState maps to
 * expected_state.
 */
package com.wellerix.migration.cma.plugins.pc.model;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicySubmitType;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class WaitForRmPolicies {
  private String name;
  private String expectedState;
  private RMPolicySubmitType rmPolicySubmitType;
  private String rmPolicyClass;
  private String serviceName;
  /**
   * Boxed, so it may be null when unset.
   */
  private Long frequencyInSec;
}

/*
 * Data holder naming an RM policy to wait for, with its expected state, submit type, class, source
 * service and a frequency in seconds. Lombok generates the builder, constructors and accessors,
 * and JSON uses snake_case names such as frequency_in_sec.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicySubmitType;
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
  private String sourceServiceName;
  private Long frequencyInSec;
}

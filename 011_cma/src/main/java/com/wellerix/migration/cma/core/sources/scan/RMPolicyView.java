/*
 * Lombok builder and data view of one RM policy, holding its name, status message and state as
 * RMPolicyMapper fills them.
 */
package com.wellerix.migration.cma.core.sources.scan;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RMPolicyView {

  private String policyName;
  private String policyStatusMsg;
  private RMPolicyState policyState;

}

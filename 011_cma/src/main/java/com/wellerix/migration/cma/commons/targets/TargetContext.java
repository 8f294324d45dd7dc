package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.targets.Target;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Context object holding a target, its type
 * and the target command execution id.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetContext {
  /**
   * This is a mutable bean, and any field left unset by the builder or the no-args constructor is
   * null.
   */
  private TargetTypeId targetTypeId;
  private Target target;
  private Long targetCommandExecutionId;
}

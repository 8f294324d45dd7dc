/*
 * Not-found error for target command executions, with messages carrying no detail, an execution id
 * or a target key.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetCommandExecutionNotFoundException
    extends NotFoundException {

  public TargetCommandExecutionNotFoundException() {
    super("TargetCommandExecution not found!");
  }

  public TargetCommandExecutionNotFoundException(Long executionId) {
    // %d formats the Long id; a null id is printed as "null".
    super("TargetCommandExecution (id: %d) not found!".formatted(executionId));
  }

  public TargetCommandExecutionNotFoundException(TargetPK targetId) {
    // The key is printed through TargetPK's toString.
    super("TargetCommandExecution not found with targetId %s!".formatted(
        targetId));
  }

}

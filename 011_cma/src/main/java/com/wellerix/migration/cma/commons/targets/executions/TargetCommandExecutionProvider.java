/*
 * Narrows the generic command execution provider to target command executions and adds no methods.
 */
package com.wellerix.migration.cma.commons.targets.executions;

import com.wellerix.migration.cma.commons.commands.CommandExecutionProvider;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;

public interface TargetCommandExecutionProvider extends CommandExecutionProvider<TargetCommandExecution> {
}

package com.wellerix.migration.cma.commons.sources.executions;

import com.wellerix.migration.cma.commons.commands.CommandExecutionProvider;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;

/**
 * Interface for source command executions providers
 */
public interface SourceCommandExecutionProvider extends CommandExecutionProvider<SourceCommandExecution> {
}

/*
 * Runs the Hive scan as a cluster command: a ClusterCommandExecution has its managed cluster id
 * passed to HiveScannerService.scanHive, and any other execution type is rejected with a
 * CommandExecutionException.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;

import lombok.AllArgsConstructor;

import org.quartz.JobKey;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@DependsOnDatabaseInitialization
public class HiveScannerCommand implements ClusterJavaCommand {

    private final HiveScannerService hiveScannerService;

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Only cluster-scoped executions carry a managed cluster id, so the type check both
        // selects the supported case and extracts the id.
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            hiveScannerService.scanHive(clusterCommandExecution.getManagedClusterId());
        } else {
            throw new CommandExecutionException(
                    "Not implemented Command Execution Type: %s".formatted(commandExecution.getClass().getName()));
        }
        // The scan runs synchronously inside this call, so no Quartz job key is returned to the
        // caller.
        return null;
    }
}

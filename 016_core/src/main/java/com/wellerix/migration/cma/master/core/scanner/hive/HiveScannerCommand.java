/*
 * Spring-managed command that runs a blocking Hive scan for the managed cluster carried by a
 * cluster command execution.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;

import lombok.RequiredArgsConstructor;

import org.quartz.JobKey;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class HiveScannerCommand implements ClusterJavaCommand {

    private final HiveScannerService hiveScannerService;

    @Override
    public JobKey performCommand(final CommandExecution commandExecution) throws CommandExecutionException {
        // Only cluster executions carry the managed cluster id the scan needs; any other type is
        // rejected with a CommandExecutionException.
        if(commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            hiveScannerService.scanHive(clusterCommandExecution.getManagedClusterId());
        }else {
            throw new CommandExecutionException(String.format("Not implemented Command Execution Type: %s", commandExecution.getClass().getName()));
        }
        // No job key is returned, because scanHive has already finished or thrown by this point.
        return null;
    }
}

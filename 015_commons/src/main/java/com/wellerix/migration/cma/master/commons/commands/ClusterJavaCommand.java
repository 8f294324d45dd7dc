package com.wellerix.migration.cma.master.commons.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;

import org.quartz.JobKey;

/**
 * Interface for cluster command implementations written in Java
 *
 */
public interface ClusterJavaCommand {

    /**
     * Performs the command
     *
     * @param commandExecution Cluster command execution instance
     * @return Associated job key
     */
    JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException;

}

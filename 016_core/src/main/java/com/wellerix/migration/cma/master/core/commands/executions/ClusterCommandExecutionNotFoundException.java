/*
 * Signals a missing command execution through the shared NotFoundException, with either a fixed
 * message or one that names the requested id.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ClusterCommandExecutionNotFoundException extends NotFoundException {
    public ClusterCommandExecutionNotFoundException() {
        super("ClusterCommandExecution not found!");
    }

    public ClusterCommandExecutionNotFoundException(Long clusterScanExecutionId) {
        super("ClusterCommandExecution (id: %d) not found!".formatted(clusterScanExecutionId));
    }
}

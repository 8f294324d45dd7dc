/*
 * Pairs cmaRootDir with an execution id as a serializable value key.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import java.io.Serializable;

public record ClusterCommandExecutionKey(String cmaRootDir, Long clusterCommandExecutionId) implements Serializable {
}

/*
 * Binds the cluster command action to TargetCommandExecution, so performServerAction receives a
 * target execution.
 */
package com.wellerix.migration.cma.commons.server_actions;

import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;

public interface TargetServerAction extends ClusterCommandServerAction<TargetCommandExecution> {

}

/*
 * Binds the cluster command action to SourceCommandExecution, so performServerAction receives a
 * source execution.
 */
package com.wellerix.migration.cma.commons.server_actions;

import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;

public interface SourceServerAction extends ClusterCommandServerAction<SourceCommandExecution> {

}

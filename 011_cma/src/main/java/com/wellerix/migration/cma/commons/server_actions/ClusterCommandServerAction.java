/*
 * Server action typed by the command execution class it receives, so source and target actions
 * each get their own execution type.
 */
package com.wellerix.migration.cma.commons.server_actions;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;

public interface ClusterCommandServerAction<C extends ClusterCommandExecution> extends ServerAction {


    void performServerAction(C clusterCommandExecution);
}

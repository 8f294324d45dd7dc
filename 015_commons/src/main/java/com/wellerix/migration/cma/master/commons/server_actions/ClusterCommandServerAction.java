/*
 * Server action run against a cluster command execution, which the validation annotation marks as
 * required and non-null.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;

import jakarta.validation.constraints.NotNull;

public interface ClusterCommandServerAction extends ServerAction {
    void performServerAction(@NotNull ClusterCommandExecution clusterCommandExecution);
}

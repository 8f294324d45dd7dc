/*
 * Turns a cluster command execution's migration requests into Hive SQL and runs that SQL over the
 * managed cluster's Hive connection. performCommand accepts only cluster executions.
 * performMigration gets the requests for the transition from the subclass and has the subclass
 * build a MigrationResponse for each one. It logs and drops failed responses, flattens the
 * remaining SQL pairs in order, and records the planned statements in the execution log.
 * executeSqls then runs the statements one at a time on a single Statement. Progress and errors go
 * both to the application log and to the execution's log through ClusterCommandExecutionService.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveDbConnectionManager;
import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hmsm.cma.plugin.strategies.MigrationResponse;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;

@Slf4j
@RequiredArgsConstructor
public abstract class AbstractHiveMigrationCommand<T> implements ClusterJavaCommand {

    /**
     * A response is kept only if its status equals this string; any other status, including null,
     * discards that response's SQL.
     */
    protected static final String SUCCESS = "SUCCESS";

    private final HiveDbConnectionManager hiveDbConnectionManager;
    private final ClusterCommandExecutionService clusterCommandExecutionService;

    /**
     * Returns a null JobKey after a successful run; any execution that is not a
     * ClusterCommandExecution fails with CommandExecutionException.
     */
    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            performMigration(clusterCommandExecution);
        } else {
            throw new CommandExecutionException(
                    "Not implemented Command Execution Type: " + commandExecution.getClass().getName()
            );
        }
        return null;
    }

    private void performMigration(ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {
        Long executionId = clusterCommandExecution.getId();
        ManagedClusterPK managedClusterId = clusterCommandExecution.getManagedClusterId();

        // A failed response is only warned about and does not stop the run. For example, with
        // three requests where one fails, the SQL of the other two still runs. Statement order
        // follows the collection the subclass returns.
        List<Pair> sqls = fetchMigrationRequests(clusterCommandExecution.getTransitionId())
                .stream()
                .map(this::buildMigrationResponse)
                .peek(response -> {
                    if (!SUCCESS.equals(response.status())) {
                        log.warn("Generating SQLs for {} migration request failed: {}",
                                getMigrationTypeName(), response.message());
                    }
                })
                .filter(response -> Objects.equals(response.status(), SUCCESS))
                .map(MigrationResponse::sqls)
                .flatMap(Collection::stream)
                .toList();

        // Each Pair's action is the SQL text that gets executed, and its description is the label
        // used in the logs.
        String plannedSqls = sqls.stream()
                .map(Pair::getAction)
                .collect(Collectors.joining("\n"));

        // Normal output goes in the second argument and errors in the third, as the failure path
        // below shows. An empty plan still appends the header.
        clusterCommandExecutionService.appendLogContents(executionId,
                "\nPlanned SQL statements:%n%s%n".formatted(plannedSqls), null);

        executeSqls(executionId, managedClusterId, sqls);
    }

    protected abstract Collection<T> fetchMigrationRequests(Long transitionId);

    protected abstract MigrationResponse buildMigrationResponse(T request);

    protected abstract String getMigrationTypeName();

    /**
     * The first statement that fails aborts the rest; statements that have already run stay
     * applied.
     */
    private void executeSqls(Long executionId, ManagedClusterPK managedClusterId, Collection<Pair> sqls) throws CommandExecutionException {
        Connection connection = hiveDbConnectionManager.getConnection(managedClusterId);
        try (Statement statement = connection.createStatement()) {
            for (Pair sql : sqls) {
                try {
                    log.info("Executing: {}", sql.getDescription());
                    clusterCommandExecutionService.appendLogContents(executionId,
                            "Executing: %s%n".formatted(sql.getDescription()), null);

                    statement.execute(sql.getAction());

                    log.info("Successfully executed: {}", sql.getDescription());
                    clusterCommandExecutionService.appendLogContents(executionId,
                            "Successfully executed: %s%n".formatted(sql.getDescription()), null);
                } catch (SQLException e) {
                    log.warn("Failed to execute SQL statement: '{}' - {}", sql.getDescription(), e.getMessage());
                    clusterCommandExecutionService.appendLogContents(executionId, null,
                            "Failed to execute SQL statement: '%s' - %s%n".formatted(sql.getDescription(), e.getMessage()));
                    throw new CommandExecutionException("Failed to execute SQL statement: %s".formatted(sql.getDescription()), e);
                }
            }
        } catch (SQLException e) {
            log.error("Failed to execute SQL statements", e);
            throw new CommandExecutionException("Failed to execute SQL statements", e);
        } finally {
            // The connection goes back to the manager on every path. Try-with-resources has
            // already closed the Statement before this block runs.
            hiveDbConnectionManager.releaseConnection(managedClusterId, connection);
        }
    }
}

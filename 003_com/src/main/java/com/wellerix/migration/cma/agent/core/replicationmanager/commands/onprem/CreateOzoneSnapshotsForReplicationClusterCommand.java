/*
 * Runs as a cluster command that applies pending Ozone snapshot changes for one transition.
 * performCommand accepts only ClusterCommandExecution and passes it to
 * performManageSnapshotsCommand. That method asks OzoneLocationMasterClient for the snapshots with
 * actions for the execution's transition and managed cluster, then turns each change event into an
 * OzoneSnapshotTask for OzoneScannerService. Every step, including messages the scanner reports
 * through its callback, is appended to the execution's log through ClusterCommandExecutionService.
 * The run executes inside one transaction opened on performCommand.
 */
package com.wellerix.migration.cma.agent.core.replicationmanager.commands.onprem;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneSnapshotTask;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMasterClient;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
@AllArgsConstructor
public class CreateOzoneSnapshotsForReplicationClusterCommand implements ClusterJavaCommand {
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final OzoneScannerService ozoneScannerService;
    private final ManagedClusterService managedClusterService;
    private final OzoneLocationMasterClient ozoneLocationMasterClient;

    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // Only cluster executions carry the transition and managed cluster id used below; any
        // other type fails with its class name in the message.
        if (clusterCommandExecution instanceof ClusterCommandExecution executionInstance) {
            performManageSnapshotsCommand(executionInstance);
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + clusterCommandExecution.getClass().getName());
        }
        // Always null: the snapshot work has already run synchronously by the time this returns.
        return null;
    }

    private void performManageSnapshotsCommand(ClusterCommandExecution executionInstance) throws CommandExecutionException {
        var executionId = executionInstance.getId();
        var transitionId = executionInstance.getTransitionId();
        var managedClusterPK = executionInstance.getManagedClusterId();

        try {
            clusterCommandExecutionService.appendLogContents(executionId, "Start manage snapshots policy requests\n", null);
            var snapshotsWithAction = ozoneLocationMasterClient.getSnapshotsWithActions(transitionId, managedClusterPK);
            // No snapshots means nothing to do. A log line and error text are written, and the run
            // returns before the completion message.
            if (snapshotsWithAction.isEmpty()) {
                clusterCommandExecutionService.appendLogContents(executionId, "No new snapshot to process\n", "No snapshot to process for replication policies.\n");
                LOGGER.debug("No new snapshot to process for transition: {}", transitionId);
                return;
            }

            for (OzoneSnapshot ozoneSnapshot : snapshotsWithAction) {
                // Snapshots whose event list is null are skipped with no log entry. Each event of
                // the others gets its own log line and scanner call, so one snapshot with 2 events
                // makes 2 calls.
                if (ozoneSnapshot.getSnapshotChangeEvents() != null) {
                    for (SnapshotChangeEvent snapshotChangeEvent : ozoneSnapshot.getSnapshotChangeEvents()) {
                        clusterCommandExecutionService.appendLogContents(executionId, "Process '%s' snapshot: '%s'%n".formatted(snapshotChangeEvent.getActionType(), ozoneSnapshot.getName()), null);
                        OzoneSnapshotTask ozoneSnapshotTask = OzoneSnapshotTask.builder()
                                .ozoneSnapshot(ozoneSnapshot)
                                .managedClusterId(managedClusterPK)
                                .snapshotChangeEvent(snapshotChangeEvent)
                                .build();
                        // The callback forwards the scanner's messages and error text to this
                        // execution's log.
                        ozoneScannerService.cudOzoneSnapshot(ozoneSnapshotTask,
                                (msg, errorMsg) -> clusterCommandExecutionService.appendLogContents(executionId, msg, errorMsg));
                    }
                }
            }

            clusterCommandExecutionService.appendLogContents(executionInstance.getId(), "CreateOzoneSnapshotsForReplicationClusterCommand execution completed.\n", null);
        } catch (ApiException e) {
            // An API failure stops processing at the current event and is rethrown as a
            // CommandExecutionException for the caller.
            throw new CommandExecutionException(e);
        } catch (InterruptedException e) {
            // An interruption is logged with its message and the thread's interrupt flag is set
            // again. The method then returns normally rather than throwing, so performCommand
            // still returns null.
            clusterCommandExecutionService.appendLogContents(executionInstance.getId(), "CreateOzoneSnapshotsForReplicationClusterCommand execution interrupted.\n", e.getMessage());
            Thread.currentThread().interrupt();
        }
    }
}

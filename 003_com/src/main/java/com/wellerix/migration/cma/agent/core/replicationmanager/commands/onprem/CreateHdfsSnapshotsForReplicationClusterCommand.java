/*
 * Runs as a cluster command that applies pending HDFS snapshot changes for one transition.
 * performCommand accepts only ClusterCommandExecution and delegates to
 * performManageSnapshotsCommand. That method fetches the snapshots with actions for the
 * execution's transition and managed cluster, and hands each change event to HdfsScannerService as
 * an HdfsSnapshotTask. Progress, errors and messages the scanner reports through its callback all
 * go to the execution's log through ClusterCommandExecutionService. The whole run happens inside
 * one transaction opened on performCommand.
 */
package com.wellerix.migration.cma.agent.core.replicationmanager.commands.onprem;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.agent.core.scanner.hdfs.HdfsLocationMasterClient;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsScannerService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsSnapshotTask;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
@AllArgsConstructor
public class CreateHdfsSnapshotsForReplicationClusterCommand implements ClusterJavaCommand {
    private static final String DEFAULT_TRANSITION_ID = "-1";

    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final HdfsScannerService hdfsScannerService;
    private final ManagedClusterService managedClusterService;
    private final HdfsLocationMasterClient hdfsLocationMasterClient;

    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // Any other execution type is rejected with its class name in the message, so only
        // cluster-scoped executions, which carry a transition and managed cluster id, reach the
        // snapshot logic.
        if (clusterCommandExecution instanceof ClusterCommandExecution executionInstance) {
            performManageSnapshotsCommand(executionInstance);
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + clusterCommandExecution.getClass().getName());
        }
        // Always returns null: by the time this returns, the snapshot work has already run in this
        // call.
        return null;
    }

    private void performManageSnapshotsCommand(ClusterCommandExecution executionInstance) throws CommandExecutionException {
        var executionId = executionInstance.getId();
        var transitionId = executionInstance.getTransitionId();
        var managedClusterPK = executionInstance.getManagedClusterId();

        try {
            clusterCommandExecutionService.appendLogContents(executionId, "Start manage snapshots policy requests\n", null);
            var snapshotsWithAction = hdfsLocationMasterClient.getSnapshotsWithActions(transitionId, managedClusterPK);
            // An empty list ends the run early. It writes both a log line and error text, and the
            // completion message below is skipped.
            if (snapshotsWithAction.isEmpty()) {
                clusterCommandExecutionService.appendLogContents(executionId, "No new snapshot to process\n", "No snapshot to process for replication policies.\n");
                LOGGER.debug("No new snapshot to process for transition: {}", transitionId);
                return;
            }

            for (HdfsSnapshot hdfsSnapshot : snapshotsWithAction) {
                // A snapshot with a null event list is skipped without a log entry. Otherwise each
                // event yields one log line and one scanner call, so 2 snapshots with 3 and 1
                // events give 4 calls.
                if (hdfsSnapshot.getSnapshotChangeEvents() != null) {
                    for (SnapshotChangeEvent snapshotChangeEvent : hdfsSnapshot.getSnapshotChangeEvents()) {
                        clusterCommandExecutionService.appendLogContents(executionId, "Process '%s' snapshot: '%s'%n".formatted(snapshotChangeEvent.getActionType(), hdfsSnapshot.getName()), null);
                        HdfsSnapshotTask hdfsSnapshotTask = HdfsSnapshotTask.builder()
                                .hdfsSnapshot(hdfsSnapshot)
                                .managedClusterId(managedClusterPK)
                                .snapshotChangeEvent(snapshotChangeEvent)
                                .build();
                        // The callback routes the scanner's own progress and error messages into
                        // this execution's log, keeping them beside the per-event lines.
                        hdfsScannerService.cudHdfsSnapshot(hdfsSnapshotTask,
                                (msg, errorMsg) -> clusterCommandExecutionService.appendLogContents(executionId, msg, errorMsg));
                    }
                }
            }

            clusterCommandExecutionService.appendLogContents(executionInstance.getId(), "CreateHdfsSnapshotsForReplicationClusterCommand execution completed.\n", null);
        } catch (ApiException e) {
            // API failures stop the loop at the failing event and surface to the caller as a
            // CommandExecutionException.
            throw new CommandExecutionException(e);
        } catch (InterruptedException e) {
            // Unlike an API failure, an interruption is only logged, and the interrupt flag is
            // restored for callers up the stack. The method then returns normally, so
            // performCommand still returns null.
            clusterCommandExecutionService.appendLogContents(executionInstance.getId(), "CreateHdfsSnapshotsForReplicationClusterCommand execution interrupted.\n", e.getMessage());
            Thread.currentThread().interrupt();
        }
    }
}

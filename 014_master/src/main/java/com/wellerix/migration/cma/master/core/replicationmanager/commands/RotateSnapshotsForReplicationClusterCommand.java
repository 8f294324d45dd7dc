/*
 * Runs, inside one transaction, the step that rotates replication snapshots for a transition. It
 * takes the RM policy views selected for rotation, has ReplicationSnapshotManager compute the
 * rotated base snapshots, and saves them through BaseSnapshotService. Progress and "nothing to do"
 * outcomes are appended to the command execution's log as it goes.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationSnapshotManager;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyGenerator;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotService;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Component
@AllArgsConstructor
public class RotateSnapshotsForReplicationClusterCommand implements ClusterJavaCommand {

    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final ReplicationSnapshotManager replicationSnapshotManager;
    private final BaseSnapshotService baseSnapshotService;
    /**
     * Supplies the policy views selected for snapshot rotation of a transition.
     */
    private final RMPolicyGenerator rmPolicyGeneratorProvider;

    /**
     * Only transition command executions are supported, and a successful run returns no JobKey.
     * Any other execution type raises CommandExecutionException.
     */
    @Override
    @Transactional
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        if (commandExecution instanceof TransitionCommandExecution executionInstance) {
            performManageSnapshotsCommand(executionInstance);
            return null;
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " +
                    commandExecution.getClass().getName());
        }
    }

    /**
     * The transition id found through the execution's transition command selects the policies, and
     * the execution id selects the log to append to.
     */
    private void performManageSnapshotsCommand(TransitionCommandExecution executionInstance) throws CommandExecutionException {
        Long executionId = executionInstance.getId();
        Long transitionId = executionInstance.getTransitionCommand().getTransitionId();

        try {
            transitionCommandExecutionService.appendLogContents(executionId, "Start rotate snapshots policy requests\n", null);

            List<RMPolicyView> rmPolicyViews = rmPolicyGeneratorProvider.getRmPoliciesForSnapshotRotate(transitionId);
            // With no policies the method stops early, writing the same message to both the normal
            // and the error log fields.
            if (rmPolicyViews.isEmpty()) {
                transitionCommandExecutionService.appendLogContents(executionId,
                        "No new policies to process for transition: %d%n"
                            .formatted(transitionId),
                        "No new policies to process for transition: %d%n"
                            .formatted(transitionId)
                );
                return;
            }

            // The callback lets the snapshot manager write its own progress and error lines into
            // this execution's log while it works.
            List<BaseSnapshot> baseSnapshots = replicationSnapshotManager.getRotatedSnapshots(
                    rmPolicyViews,
                    (msg, errorMsg) -> transitionCommandExecutionService.appendLogContents(executionId, msg, errorMsg)
            );
            // An empty result ends the command without saving anything, logging to both log fields
            // and at debug level.
            if (baseSnapshots.isEmpty()) {
                transitionCommandExecutionService.appendLogContents(executionId, "No snapshots to rotate\n", "No snapshot to rotate\n");
                log.debug("No snapshots to rotate: {}", transitionId);
                return;
            }

            // The rotated snapshots are saved within this method's transaction, before the
            // completion message is logged.
            baseSnapshotService.saveAll(baseSnapshots);
            transitionCommandExecutionService.appendLogContents(executionInstance.getId(),
                    "RotateSnapshotsForReplicationClusterCommand execution completed.\n", null
                );
        } catch (ApiException e) {
            throw new CommandExecutionException(e);
        }
    }
}

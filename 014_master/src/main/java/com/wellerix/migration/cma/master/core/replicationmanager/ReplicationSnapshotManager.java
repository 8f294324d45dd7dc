/*
 * Works out which snapshot change actions a replication-manager transition needs, and records
 * rotation actions once policies finish. For reads, the policies with pending snapshot
 * create/update/delete work for a transition are turned into the snapshot ids on one managed
 * cluster's side, and the matching snapshots are loaded and narrowed to the Ozone or HDFS subtype.
 * For rotation, each policy's base and current snapshot ids are tagged with that policy's state. A
 * completed policy gets a DELETE event on the base and a MODIFY (rename-to-base) event on the
 * current snapshot, while a failed one gets a DELETE on the current snapshot only. Existing events
 * are checked first, so repeated calls add no duplicates, and decisions are written to the command
 * execution log.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyGeneratorProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.SnapshotChangeEventService;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
public class ReplicationSnapshotManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplicationSnapshotManager.class);

    private final RMPolicyGeneratorProvider rmPolicyGeneratorProvider;
    private final TransitionService transitionService;
    private final BaseSnapshotService baseSnapshotService;
    /**
     * Creates the change events that the rotation methods attach to a snapshot's own event list.
     */
    private final SnapshotChangeEventService snapshotChangeEventService;


    /**
     * Keeps only the Ozone subtype of the cluster's actionable snapshots and drops all others. The
     * list is empty when the transition has no pending policies.
     */
    @Transactional(readOnly = true)
    public List<OzoneSnapshot> getOzoneSnapshotsWithActions(Long transitionId,
            ManagedClusterPK managedClusterId) {
        List<OzoneSnapshot> snapshots = new ArrayList<>();
        getSnapshotActions(transitionId, managedClusterId)
                .forEach(snapshot -> {
                    if (snapshot instanceof OzoneSnapshot ozoneSnapshot) {
                        snapshots.add(ozoneSnapshot);
                    }
                });
        return snapshots;
    }

    /**
     * Same as the Ozone variant, but keeps only HDFS snapshots.
     */
    @Transactional(readOnly = true)
    public List<HdfsSnapshot> getHdfsSnapshotsWithActions(Long transitionId,
            ManagedClusterPK managedClusterId) {
        List<HdfsSnapshot> snapshots = new ArrayList<>();
        getSnapshotActions(transitionId, managedClusterId)
                .forEach(snapshot -> {
                    if (snapshot instanceof HdfsSnapshot hdfsSnapshot) {
                        snapshots.add(hdfsSnapshot);
                    }
                });
        return snapshots;
    }

    /**
     * Policy views are fetched first, so the transition lookup is skipped when there are none.
     * Each view contributes up to four ids; nulls are removed and duplicates collapsed before a
     * single lookup, so a snapshot shared by two policies is fetched once.
     */
    private List<BaseSnapshot> getSnapshotActions(Long transitionId,
            ManagedClusterPK managedClusterId) {
        List<RMPolicyView> rmPolicyViews = rmPolicyGeneratorProvider.getRmPoliciesForSnapshotCUD(
                transitionId);
        if (rmPolicyViews.isEmpty()) {
            LOGGER.debug("No new policies to process for transition: {}", transitionId);
            return List.of();
        }
        List<Long> snapshotIds = new ArrayList<>();
        Transition transition = transitionService.getTransition(transitionId);
        rmPolicyViews.forEach(policyRequest -> snapshotIds.addAll(
                collectSnapshotIds(policyRequest, managedClusterId, transition))
        );
        return baseSnapshotService.getSnapshotsWithAction(snapshotIds.stream()
                .filter(Objects::nonNull)
                .distinct()
                .toList());
    }

    /**
     * A source cluster yields the source base and current ids, and a target cluster yields the
     * target pair. A cluster that is both sides yields all four, and a cluster on neither side
     * yields an empty list. Ids may be null here and are filtered by the caller.
     */
    private List<Long> collectSnapshotIds(RMPolicyView policyView,
            ManagedClusterPK managedClusterId,
            Transition transition) {
        List<Long> snapshotIds = new ArrayList<>();
        if (transition.getSource().getManagedClusterId().equals(managedClusterId)) {
            snapshotIds.add(policyView.getSourceBaseSnapshotId());
            snapshotIds.add(policyView.getSourceCurrentSnapshotId());
        }
        if (transition.getTarget().getManagedClusterId().equals(managedClusterId)) {
            snapshotIds.add(policyView.getTargetBaseSnapshotId());
            snapshotIds.add(policyView.getTargetCurrentSnapshotId());
        }
        return snapshotIds;
    }

    /**
     * Returns the touched snapshots, base snapshots first and then current ones. Ids are map keys,
     * so when two policies share an id the later policy's state wins. For example, if A is
     * COMPLETED and B is FAILED and both use base id 7, id 7 ends up mapped to FAILED and that
     * base snapshot is kept rather than deleted.
     */
    @Transactional
    public List<BaseSnapshot> getRotatedSnapshots(List<RMPolicyView> rmPolicyViews,
            ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {
        List<BaseSnapshot> rotatedSnapshots = new ArrayList<>();
        Map<Long, RMPolicyState> baseSnapshotIds = new HashMap<>();
        Map<Long, RMPolicyState> currentSnapshotIds = new HashMap<>();
        rmPolicyViews.forEach(policyRequest -> {
            baseSnapshotIds.put(policyRequest.getSourceBaseSnapshotId(),
                    policyRequest.getRmPolicyState());
            baseSnapshotIds.put(policyRequest.getTargetBaseSnapshotId(),
                    policyRequest.getRmPolicyState());
            currentSnapshotIds.put(policyRequest.getSourceCurrentSnapshotId(),
                    policyRequest.getRmPolicyState());
            currentSnapshotIds.put(policyRequest.getTargetCurrentSnapshotId(),
                    policyRequest.getRmPolicyState());
        });
        // Null ids are dropped before loading because any of the four ids on a view may be null.
        // Each loaded snapshot's state is then looked up by its own id.
        baseSnapshotService.getSnapshots(baseSnapshotIds.keySet().stream()
                        .filter(Objects::nonNull).toList())
                .forEach(baseSnapshot -> rotatedSnapshots.add(
                        rotateBaseSnapshotIfNecessary(baseSnapshot,
                                baseSnapshotIds.get(baseSnapshot.getId()),
                                commandExecutionLog)
                ));
        // Current snapshots are handled after base ones. An id present in both maps is loaded and
        // processed twice, once in each role.
        baseSnapshotService.getSnapshots(currentSnapshotIds.keySet().stream()
                        .filter(Objects::nonNull).toList())
                .forEach(currentSnapshot -> rotatedSnapshots.add(
                        rotateCurrentSnapshotIfNecessary(currentSnapshot,
                                currentSnapshotIds.get(currentSnapshot.getId()),
                                commandExecutionLog)
                ));
        return rotatedSnapshots;
    }


    /**
     * Adds at most one change event to a current snapshot according to its policy's state and
     * returns the same instance. A null snapshot passes through with nothing logged, and a null
     * policyState throws NullPointerException at the switch.
     */
    private <E extends BaseSnapshot> E rotateCurrentSnapshotIfNecessary(E currentSnapshot,
            RMPolicyState policyState, ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {
        if (currentSnapshot != null) {
            String newSnapshotName = null;
            String providedSnapshotName = currentSnapshot.getName();
            List<SnapshotChangeEvent> snapshotChangeEvents = currentSnapshot.getSnapshotChangeEvents();
            switch (policyState) {
                // This policy has been successfully replicated. Let's rotate snapshots
                // -> Delete the 'Base' ; Transform 'Current' to 'Base'
                case COMPLETED:
                    // The name comes from the snapshot's replication from/to location ids, so a
                    // later call computes the same name and the duplicate check below can match
                    // it.
                    newSnapshotName = ReplicationManagerUtils.generateBaseSnapshotName(
                            currentSnapshot.getReplicationFromLocationId(),
                            currentSnapshot.getReplicationToLocationId(), false);
                    // Copied into an effectively final local so the lambda can read it.
                    String finalNewSnapshotName = newSnapshotName;
                    // Only a MODIFY event whose payload entity already has the target name counts
                    // as done. A MODIFY to another name, or one with no payload entity, does not
                    // prevent a new event.
                    if (snapshotChangeEvents.stream().anyMatch(event -> {
                        if (event.getActionType() != FSActionType.MODIFY) {
                            return false;
                        }
                        BaseSnapshot entity = event.getPayloadEntity();
                        return entity != null && finalNewSnapshotName.equals(entity.getName());
                    })) {
                        commandExecutionLog.append("Snapshot '%s' was already rotated to '%s', skipping %s action creation.%n"
                                .formatted(providedSnapshotName, newSnapshotName, FSActionType.MODIFY.name()), null);
                        break;
                    }
                    // The MODIFY payload is a snapshot with just the new name set, which is the
                    // name the check above compares against.
                    snapshotChangeEvents
                            .add(snapshotChangeEventService.create(SnapshotChangeEvent.builder()
                                    .snapshotId(currentSnapshot.getId())
                                    .actionType(FSActionType.MODIFY)
                                    .payload(JsonUtils
                                            .serializePayload(BaseSnapshot.builder()
                                                    .name(newSnapshotName)
                                                    .build()))
                                    .build()));
                    commandExecutionLog.append(
                            "Replication successes, create rotate action from the '%s' current to '%s' base snapshot%n"
                                    .formatted(providedSnapshotName, newSnapshotName), null);
                    break;
                // The policy was not replicated; the current snapshot must be cleaned up
                case FAILED:
                    // Any existing DELETE event counts as already handled, whatever created it;
                    // newSnapshotName is still null in this message.
                    if (snapshotChangeEvents.stream()
                            .anyMatch(event -> event.getActionType() == FSActionType.DELETE)) {
                        commandExecutionLog.append("Snapshot '%s' was already rotated to '%s', skipping delete action creation.%n"
                                .formatted(providedSnapshotName, newSnapshotName), null);
                        break;
                    }
                    snapshotChangeEvents
                            .add(snapshotChangeEventService.create(SnapshotChangeEvent.builder()
                                    .snapshotId(currentSnapshot.getId())
                                    .actionType(FSActionType.DELETE)
                                    .build()));
                    commandExecutionLog.append(
                            "Replication failed, create delete action to current '%s' snapshot %n"
                                    .formatted(providedSnapshotName), null);
                    break;
                // Other states add no event and are only reported to the application logger, but
                // the message after the switch is still appended.
                default:
                    LOGGER.error("Unsupported RMPolicyState for snapshot rotation: {}",
                            policyState);
            }
            // newSnapshotName stays null unless the COMPLETED branch ran, so FAILED and
            // unsupported states write the first message with null as the latest name. The second
            // message needs the generated name to equal the snapshot's current name.
            if (!providedSnapshotName.equals(newSnapshotName)) {
                commandExecutionLog.append(
                        "Using newer current snapshot: planned:'%s' to latest:'%s'%n"
                                .formatted(providedSnapshotName, newSnapshotName), null);
            } else {
                commandExecutionLog.append(
                        "Set up incremental replication. Snapshot name: %s%n".formatted(
                                newSnapshotName), null);
            }
        }
        return currentSnapshot;
    }

    /**
     * Handles base snapshots: a completed policy marks the base for deletion once, and a failed
     * one leaves it untouched so it remains for a retry. Returns the same instance, and a null
     * snapshot passes through unchanged.
     */
    private <E extends BaseSnapshot> E rotateBaseSnapshotIfNecessary(E baseSnapshot,
            RMPolicyState policyState, ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {
        if (baseSnapshot != null) {
            String providedSnapshotName = baseSnapshot.getName();
            List<SnapshotChangeEvent> snapshotChangeEvents = baseSnapshot.getSnapshotChangeEvents();
            switch (policyState) {
                case COMPLETED:
                    // Skips when any DELETE event already exists, so rotating again for the same
                    // policy adds no second delete.
                    if (snapshotChangeEvents.stream()
                            .anyMatch(event -> event.getActionType() == FSActionType.DELETE)) {
                        commandExecutionLog.append(
                                "Base snapshot '%s' was already rotated, skipping delete action creation.%n".formatted(providedSnapshotName), null);
                        break;
                    }
                    snapshotChangeEvents
                            .add(snapshotChangeEventService.create(SnapshotChangeEvent.builder()
                                    .snapshotId(baseSnapshot.getId())
                                    .actionType(FSActionType.DELETE)
                                    .build()));
                    commandExecutionLog.append(
                            "Delete '%s' base snapshot as the replication successes.%n".formatted(
                                    providedSnapshotName), null);
                    break;
                case FAILED:
                    commandExecutionLog.append(
                            "We keep the '%s' base snapshot as is for retry%n".formatted(
                                    providedSnapshotName), null);
                    break;
                // Unlike the other messages, this one is passed as both arguments to append
                // instead of with null as the second.
                default:
                    commandExecutionLog.append(
                            "Unsupported RMPolicyState for base snapshot rotation: %s%n".formatted(
                                    policyState),
                            "Unsupported RMPolicyState for base snapshot rotation: %s%n".formatted(
                                    policyState));
            }
        }
        return baseSnapshot;
    }

}

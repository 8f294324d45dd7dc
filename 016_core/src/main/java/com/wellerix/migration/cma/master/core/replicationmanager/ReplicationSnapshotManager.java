/*
 * Looks up the snapshots that a transition's replication policies use on one cluster, and records
 * rotation actions on snapshots once replication has run. On the read path, the policies' base and
 * current snapshot ids are gathered for the side (source, target or both) the cluster plays in the
 * transition. Those ids are then loaded with their actions, and the public getters keep only the
 * Ozone or HDFS kind. On the write path, each snapshot id is paired with its policy's state. Base
 * snapshots get a DELETE event on success and are kept on failure. Current snapshots get a MODIFY
 * event that renames them to a generated base name on success, or a DELETE event on failure.
 * Existing events are checked first so a repeated run adds no duplicate, and every decision is
 * written to the command execution log.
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

    /**
     * Supplies the policies whose snapshots need create, update or delete handling for a
     * transition.
     */
    private final RMPolicyGeneratorProvider rmPolicyGeneratorProvider;

    private final TransitionService transitionService;

    private final BaseSnapshotService baseSnapshotService;

    private final SnapshotChangeEventService snapshotChangeEventService;

    /**
     * Returns an empty list when the transition has no such policies; snapshots of any other
     * subtype are dropped.
     */
    @Transactional(readOnly = true)
    public List<OzoneSnapshot> getOzoneSnapshotsWithActions(Long transitionId, ManagedClusterPK managedClusterId) {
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
     * HDFS counterpart of the Ozone getter: same lookup, with only HdfsSnapshot instances kept.
     */
    @Transactional(readOnly = true)
    public List<HdfsSnapshot> getHdfsSnapshotsWithActions(Long transitionId, ManagedClusterPK managedClusterId) {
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
     * Returns early with an immutable empty list, so the transition is only loaded when there are
     * policies to examine.
     */
    private List<BaseSnapshot> getSnapshotActions(Long transitionId, ManagedClusterPK managedClusterId) {
        List<RMPolicyView> rmPolicyViews = this.rmPolicyGeneratorProvider.getRmPoliciesForSnapshotCUD(transitionId);
        if (rmPolicyViews.isEmpty()) {
            LOGGER.debug("No new policies to process for transition: {}", transitionId);
            return List.of();
        }
        List<Long> snapshotIds = new ArrayList<>();
        // The transition is loaded once and reused for each policy to decide which side of it the
        // cluster is on.
        Transition transition = this.transitionService.getTransition(transitionId);
        rmPolicyViews
                .forEach(policyRequest -> snapshotIds.addAll(collectSnapshotIds(policyRequest, managedClusterId, transition)));

        // Policies may have no id for a snapshot slot, so nulls are removed. Duplicates are
        // removed so a snapshot used by several policies is loaded only once.
        return this.baseSnapshotService.getSnapshotsWithAction(snapshotIds.stream()
                .filter(Objects::nonNull)
                .distinct()
                .toList());
    }


    /**
     * Adds the source pair, the target pair, or both when the cluster is both source and target
     * (up to four ids). Ids may be null; the caller filters them out.
     */
    private List<Long> collectSnapshotIds(RMPolicyView policyView, ManagedClusterPK managedClusterId, Transition transition) {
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
     * Pairs every base and current snapshot id in the given policies with its policy's state,
     * loads those snapshots, and applies the matching rotation to each. The returned list holds
     * all processed base snapshots first, then all current ones. Events are created inside this
     * transaction.
     */
    @Transactional
    public List<BaseSnapshot>
    getRotatedSnapshots(List<RMPolicyView> rmPolicyViews,
                        ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {

        List<BaseSnapshot> rotatedSnapshots = new ArrayList<>();
        // Keyed by snapshot id, so when two policies name the same snapshot the later policy's
        // state wins. For example, policies [A: id 5 COMPLETED, B: id 5 FAILED] leave 5 mapped to
        // FAILED.
        Map<Long, RMPolicyState> baseSnapshotIds = new HashMap<>();
        Map<Long, RMPolicyState> currentSnapshotIds = new HashMap<>();
        rmPolicyViews
                .forEach(policyRequest -> {
                    baseSnapshotIds.put(policyRequest.getSourceBaseSnapshotId(), policyRequest.getRmPolicyState());
                    baseSnapshotIds.put(policyRequest.getTargetBaseSnapshotId(), policyRequest.getRmPolicyState());
                    currentSnapshotIds.put(policyRequest.getSourceCurrentSnapshotId(), policyRequest.getRmPolicyState());
                    currentSnapshotIds.put(policyRequest.getTargetCurrentSnapshotId(), policyRequest.getRmPolicyState());
                });


        // The null key that a missing id leaves in the map is filtered out before loading; each
        // loaded snapshot then finds its state again by its own id.
        baseSnapshotService.getSnapshots(baseSnapshotIds.keySet().stream().filter(Objects::nonNull).toList())
                .forEach(baseSnapshot -> rotatedSnapshots.add(
                        rotateBaseSnapshotIfNecessary(baseSnapshot, baseSnapshotIds.get(baseSnapshot.getId()), commandExecutionLog)
                ));

        this.baseSnapshotService.getSnapshots(currentSnapshotIds.keySet().stream().filter(Objects::nonNull).toList())
                .forEach(currentSnapshot -> rotatedSnapshots.add(
                        rotateCurrentSnapshotIfNecessary(currentSnapshot, currentSnapshotIds.get(currentSnapshot.getId()), commandExecutionLog)
                ));
        return rotatedSnapshots;

    }

    /**
     * On COMPLETED, adds a MODIFY event whose payload carries a new base name. On FAILED, adds a
     * DELETE event. Each created event is also added to the snapshot's in-memory event list, so
     * the returned snapshot reflects it. A null snapshot is returned untouched.
     */
    private <E extends BaseSnapshot> E
    rotateCurrentSnapshotIfNecessary(E currentSnapshot,
                                     RMPolicyState policyState,
                                     ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {
        if (currentSnapshot != null){
            // Only set on the COMPLETED branch; it stays null for FAILED and unsupported states.
            String newSnapshotName = null;
            String providedSnapshotName = currentSnapshot.getName();
            List<SnapshotChangeEvent> snapshotChangeEvents = currentSnapshot.getSnapshotChangeEvents();
            switch (policyState) {
                case COMPLETED : {
                    // The new name is generated from the snapshot's replication-from and
                    // replication-to location ids.
                    newSnapshotName = ReplicationManagerUtils.generateBaseSnapshotName(
                            currentSnapshot.getReplicationFromLocationId(),
                            currentSnapshot.getReplicationToLocationId(),
                            false
                    );
                    String finalNewSnapshotName = newSnapshotName; // effectively final for lambda
                    // A MODIFY event whose payload already carries this exact name means the
                    // rotation was recorded before, so no second event is created. Events of other
                    // types, or with a null payload, do not count.
                    boolean alreadyExists = snapshotChangeEvents.stream().anyMatch(event -> {
                        if (event.getActionType() != FSActionType.MODIFY) return false;
                        BaseSnapshot entity = event.getPayloadEntity();
                        return entity != null && finalNewSnapshotName.equals(entity.getName());
                    });

                    if (alreadyExists) {
                        commandExecutionLog.append(
                                "Snapshot '%s' was already rotated to '%s', skipping %s action creation.%n"
                                        .formatted(providedSnapshotName, newSnapshotName, FSActionType.MODIFY.name()), null);
                        break;
                    }

                    // The payload is a serialized snapshot that holds only the new name, so the
                    // MODIFY event describes a rename.
                    snapshotChangeEvents.add(snapshotChangeEventService.create(
                            SnapshotChangeEvent.builder()
                                    .snapshotId(currentSnapshot.getId())
                                    .actionType(FSActionType.MODIFY)
                                    .payload(
                                            JsonUtils.serializePayload(BaseSnapshot.builder()
                                                    .name(newSnapshotName)
                                                    .build())
                                    )
                                    .build()

                    ));
                    commandExecutionLog.append(
                            "Replication successes, create rotate action from the '%s' current to '%s' base snapshot%n"
                                    .formatted(providedSnapshotName, newSnapshotName), null);
                    break;
                }
                case FAILED:
                    // Any existing DELETE event counts, whatever its payload, so a snapshot gets
                    // at most one DELETE from this path.
                    if (snapshotChangeEvents.stream().anyMatch(event -> event.getActionType() == FSActionType.DELETE)) {
                        commandExecutionLog.append("Snapshot '%s' was already rotated to '%s', skipping delete action creation.%n"
                                .formatted(providedSnapshotName, newSnapshotName), null);
                        break;
                    }
                   snapshotChangeEvents.add(
                           snapshotChangeEventService.create(
                                   SnapshotChangeEvent.builder()
                                           .snapshotId(currentSnapshot.getId())
                                           .actionType(FSActionType.DELETE)
                                           .build()
                           )
                   );
                    commandExecutionLog.append(
                            "Replication failed, create delete action to current '%s' snapshot %n"
                                    .formatted(providedSnapshotName), null);
                    break;
                // Other states create no event and are only logged as errors.
                default:
                    LOGGER.error("Unsupported RMPolicyState for snapshot rotation: {}", policyState);
            }
            // Runs for every state after the switch. On the FAILED and unsupported paths
            // newSnapshotName is null, so the first message is the one written.
            if (!providedSnapshotName.equals(newSnapshotName)) {
                commandExecutionLog.append(
                        "Using newer current snapshot: planned:'%s' to latest:'%s'%n"
                                .formatted(providedSnapshotName, newSnapshotName), null);
            } else {
                commandExecutionLog.append(
                        "Set up incremental replication. Snapshot name: %s%n"
                                .formatted(newSnapshotName), null);
            }
        }
        return currentSnapshot;
    }

    /**
     * On COMPLETED, the old base snapshot gets a DELETE event unless it already has one. On
     * FAILED, it is left unchanged so the replication can be retried from it. A null snapshot is
     * returned untouched.
     */
    private <E extends BaseSnapshot>  E
    rotateBaseSnapshotIfNecessary(E baseSnapshot,
                                  RMPolicyState policyState,
                                  ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) {

        if (baseSnapshot != null){
            String providedSnapshotName = baseSnapshot.getName();
            List<SnapshotChangeEvent> snapshotChangeEvents = baseSnapshot.getSnapshotChangeEvents();
            switch (policyState) {
                case COMPLETED:
                   if (snapshotChangeEvents.stream().anyMatch(event -> event.getActionType() == FSActionType.DELETE)) {
                       commandExecutionLog.append("Base snapshot '%s' was already rotated, skipping delete action creation.%n"
                               .formatted(providedSnapshotName), null);
                       break;
                   }
                    snapshotChangeEvents.add(
                            snapshotChangeEventService.create(
                                    SnapshotChangeEvent.builder()
                                            .snapshotId(baseSnapshot.getId())
                                            .actionType(FSActionType.DELETE)
                                            .build()
                            )
                    );
                    commandExecutionLog.append("Delete '%s' base snapshot as the replication successes.%n"
                            .formatted(providedSnapshotName), null);
                    break;
                // No event is created; only the decision is logged.
                case FAILED:
                    commandExecutionLog.append("We keep the '%s' base snapshot as is for retry%n"
                            .formatted(providedSnapshotName), null);
                    break;
                default:
                    // Passes the message as the second argument too, where every other append call
                    // in this file passes null.
                    commandExecutionLog.append("Unsupported RMPolicyState for base snapshot rotation: %s%n"
                            .formatted(policyState),
                            "Unsupported RMPolicyState for base snapshot rotation: %s%n".formatted(policyState));
            }
        }
        return baseSnapshot;
    }
}

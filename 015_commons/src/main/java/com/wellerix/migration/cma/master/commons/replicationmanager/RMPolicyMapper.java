/*
 * Converts replication policy domain objects into view objects, either a generic view or one for
 * an HDFS, Hive or HBase policy. Each converter takes the matching view builder and first hands it
 * to populateBasePolicyView, which copies the fields every policy shares and adds the cloud
 * credential and cluster platform supplied by the caller. The converter then sets the fields for
 * its own policy kind and builds the view. The class has only static methods, and its private
 * constructor means it is never instantiated.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterMapper;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;

import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class RMPolicyMapper {
    private RMPolicyMapper() {
    }

    /**
     * Every element goes through toRMPolicyView, which uses the base builder, so the result holds
     * only generic views and none of the HDFS, Hive or HBase specific fields.
     */
    public static List<RMPolicyView> toRMPolicyViews(List<RMPolicy> rmPolicies, CloudCredential cloudCredential, String clusterPlatform) {
        return rmPolicies.stream()
            .map(rmPolicy -> RMPolicyMapper.toRMPolicyView(rmPolicy, cloudCredential, clusterPlatform))
            .toList();
    }

    public static RMPolicyView toRMPolicyView(RMPolicy rmPolicy, CloudCredential cloudCredential, String clusterPlatform) {

        // The wildcard builder type lets populateBasePolicyView accept this builder and each
        // subclass builder alike.
        RMPolicyView.RMPolicyViewBuilder<?, ?> builder = RMPolicyView.builder();
        populateBasePolicyView(builder, rmPolicy, cloudCredential, clusterPlatform);
        return builder.build();
    }

    public static HdfsRMPolicyView toHdfsRMPolicyView(HdfsRMPolicy hdfsRMPolicy, CloudCredential cloudCredential, String clusterPlatform) {
        HdfsRMPolicyView.HdfsRMPolicyViewBuilder<?, ?> builder = HdfsRMPolicyView.builder();
        populateBasePolicyView(builder, hdfsRMPolicy, cloudCredential, clusterPlatform);

        // Any of the four snapshots may be null, so each is wrapped in Optional and a missing
        // snapshot yields a null name rather than an exception; the target snapshots are typed as
        // BaseSnapshot because the target may be HDFS or Ozone.
        Optional<HdfsSnapshot> sourceBaseSnapshotOpt = Optional.ofNullable(hdfsRMPolicy.getSourceBaseSnapshot());
        Optional<BaseSnapshot> targetBaseSnapshotOpt = Optional.ofNullable(hdfsRMPolicy.getTargetBaseSnapshot());
        Optional<HdfsSnapshot> sourceCurrentSnapshotOpt = Optional.ofNullable(hdfsRMPolicy.getSourceCurrentSnapshot());
        Optional<BaseSnapshot> targetCurrentSnapshotOpt = Optional.ofNullable(hdfsRMPolicy.getTargetCurrentSnapshot());

        // Null locations count as an empty set, and each location keeps only its last path
        // element, so "/data/warehouse/sales" becomes "sales"; the source snapshottable location
        // below comes from the current snapshot, not the base one.
        return builder.mapreduceServiceName(hdfsRMPolicy.getMapreduceServiceName())
                .sourceHdfsPath(hdfsRMPolicy.getSourceHdfsPath())
                .fileNames(Optional.ofNullable(hdfsRMPolicy.getLocations())
                        .orElse(Set.of())
                        .stream()
                        .map(hdfsLocation -> Paths.get(hdfsLocation.getPath())
                            .getFileName()
                            .toString())
                        .toList())
                .sourceBaseSnapshotId(hdfsRMPolicy.getSourceBaseSnapshotId())
                .sourceBaseSnapshotName(sourceBaseSnapshotOpt.map(BaseSnapshot::getName).orElse(null))
                .sourceCurrentSnapshotId(hdfsRMPolicy.getSourceCurrentSnapshotId())
                .sourceCurrentSnapshotName(sourceCurrentSnapshotOpt.map(BaseSnapshot::getName).orElse(null))
                .sourceSnapshottableLocationName(sourceCurrentSnapshotOpt.map(hdfsSnapshot -> hdfsSnapshot.getSnapshottableHdfsLocation().getPath()).orElse(null))
                .targetBaseSnapshotId(hdfsRMPolicy.getTargetBaseSnapshotId())
                .targetBaseSnapshotName(targetBaseSnapshotOpt.map(BaseSnapshot::getName).orElse(null))
                .targetCurrentSnapshotId(hdfsRMPolicy.getTargetCurrentSnapshotId())
                .targetCurrentSnapshotName(targetCurrentSnapshotOpt.map(BaseSnapshot::getName).orElse(null))
                .targetSnapshottableLocationName(
                        targetCurrentSnapshotOpt.map(baseSnapshot -> {
                            // An HDFS target gives its snapshottable directory path and an Ozone
                            // target gives its bucket namespace name; any other snapshot subtype
                            // throws, which fails the whole conversion rather than leaving the
                            // field empty.
                            if (baseSnapshot instanceof HdfsSnapshot hdfsSnapshot) {
                                return hdfsSnapshot.getSnapshottableHdfsLocation().getPath();
                            } else if (baseSnapshot instanceof OzoneSnapshot ozoneSnapshot) {
                                return ozoneSnapshot.getSnapshottableBucketNamespace().getName();
                            } else {
                                throw new IllegalArgumentException("Unknown snapshot type: " + baseSnapshot.getClass().getName());
                            }
                        }
                        ).orElse(null)
                )
                .build();
    }

    public static HiveRMPolicyView toHiveRMPolicyView(HiveRMPolicy hiveRMPolicy, CloudCredential cloudCredential, String clusterPlatform) {
        HiveRMPolicyView.HiveRMPolicyViewBuilder<?, ?> builder = HiveRMPolicyView.builder();
        populateBasePolicyView(builder, hiveRMPolicy, cloudCredential, clusterPlatform);

        // Each Hive table becomes one database and table pair; the table collection is streamed
        // without a null check, so the policy must supply a non-null collection.
        return builder.hiveDatabaseAndTables(
                hiveRMPolicy.getHiveTables().stream()
                        .map(hiveTable -> DatabaseAndTablesView.builder().hiveDbName(hiveTable.getHiveDatabase().getName()).hiveTableName(hiveTable.getTblName()).build())
                        .toList()
                )
                .hiveReplicateSentryPolicies(hiveRMPolicy.getHiveReplicateSentryPolicies())
                .build();
    }

    public static HBaseRMPolicyView toHBaseRMPolicyView(HBaseRMPolicy hBaseRMPolicy, CloudCredential cloudCredential, String clusterPlatform) {
        HBaseRMPolicyView.HBaseRMPolicyViewBuilder<?, ?> builder = HBaseRMPolicyView.builder();
        populateBasePolicyView(builder, hBaseRMPolicy, cloudCredential, clusterPlatform);

        // The table collection is streamed without a null check, so it must be non-null; the names
        // come out in the collection's iteration order.
        return builder
                .initialSnapshot(hBaseRMPolicy.isInitialSnapshot())
                .tableNames(hBaseRMPolicy.getHBaseTables().stream().map(HBaseTable::getTableName).toList())
                .build();
    }

    /**
     * Only mutates the builder and returns nothing, so callers must call it before build; the
     * source and target classic clusters are converted through ClassicClusterMapper.
     */
    private static void populateBasePolicyView(RMPolicyView.RMPolicyViewBuilder<?, ?> builder, RMPolicy rmPolicy, CloudCredential cloudCredential, String clusterPlatform) {
        builder.cloudCredential(cloudCredential)
                .targetPath(rmPolicy.getTargetPath())
                .targetServiceName(rmPolicy.getTargetServiceName())
                .clusterPlatform(clusterPlatform)
                .description(rmPolicy.getDescription())
                .frequencyInSec(rmPolicy.getFrequencyInSec())
                .id(rmPolicy.getId())
                .name(rmPolicy.getName())
                .rmPolicySubmitType(rmPolicy.getRmPolicySubmitType())
                .sourceServiceName(rmPolicy.getSourceServiceName())
                .sourceClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicy.getSourceClassicClusters()))
                .startTime(rmPolicy.getStartTime())
                .targetClassicClusters(ClassicClusterMapper.toClassicClusterViews(rmPolicy.getTargetClassicClusters()))
                .sourceBaseSnapshotId(rmPolicy.getSourceBaseSnapshotId())
                .targetBaseSnapshotId(rmPolicy.getTargetBaseSnapshotId())
                .userName(rmPolicy.getUserName())
                .rmPolicyState(rmPolicy.getRmPolicyState());

        // The command id is set only when the policy has job command results, so a policy without
        // any results leaves the builder's value unset.
        getLastCommandId(rmPolicy).ifPresent(builder::lastCmCommandId);
    }

    /**
     * Chooses by list position, not by id value: results with ids 5, 9, 7 give 7.
     */
    private static Optional<Long> getLastCommandId(RMPolicy rmPolicy) {
        var responses = rmPolicy.getJobCommandResults();

        if (responses == null || responses.isEmpty()) {
            return Optional.empty();
        }

        // the last job command result in the list is taken as the latest one
        return Optional.of(responses.get(responses.size() - 1).getId());
    }
}

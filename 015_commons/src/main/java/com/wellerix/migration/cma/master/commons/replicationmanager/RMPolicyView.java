package com.wellerix.migration.cma.master.commons.replicationmanager;

import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicySubmitType;

import java.time.ZonedDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * What a Replication Manager client needs to submit or follow one replication policy: the fields
 * every policy type shares. The subclasses add the HDFS, Hive and HBase specifics.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class RMPolicyView {

    private Long id;
    private String name;
    private String description;
    private RMPolicyState rmPolicyState;
    private RMPolicySubmitType rmPolicySubmitType;
    private Long frequencyInSec;
    private ZonedDateTime startTime;
    private String targetPath;
    private String sourceServiceName;
    private String targetServiceName;
    private String clusterPlatform;
    private String userName;
    private CloudCredential cloudCredential;
    private List<ClassicClusterView> sourceClassicClusters;
    private List<ClassicClusterView> targetClassicClusters;
    private Long sourceBaseSnapshotId;
    private Long targetBaseSnapshotId;
    /**
     * The id of the last cluster manager command run for the policy, if any.
     */
    private Long lastCmCommandId;
    /**
     * The state of the policy's last job as the Replication Manager reports it.
     */
    private RMPolicyState lastJobState;
    private String mapreduceServiceName;
    private String sourceBaseSnapshotName;
    private Long sourceCurrentSnapshotId;
    private String sourceCurrentSnapshotName;
    private String sourceSnapshottableLocationName;
    private String targetBaseSnapshotName;
    private Long targetCurrentSnapshotId;
    private String targetCurrentSnapshotName;
    private String targetSnapshottableLocationName;
}

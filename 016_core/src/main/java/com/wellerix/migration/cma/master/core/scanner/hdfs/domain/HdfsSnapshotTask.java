package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;

import lombok.Builder;
import lombok.Data;

/**
 * Snapshot task wrapper: a snapshot together with its cluster and change event.
 */
@Builder
@Data
public class HdfsSnapshotTask {
    /**
     * Lombok generates the builder, getters and setters; any field not given to the builder stays
     * null.
     */
    private HdfsSnapshot hdfsSnapshot;
    private ManagedClusterPK managedClusterId;
    private SnapshotChangeEvent snapshotChangeEvent;
}

/*
 * Turns HDFS snapshottable-directory listings into HdfsLocation records flagged as snapshottable.
 * The list method maps each entry in order, and Stream.toList returns an unmodifiable list. For
 * each entry, the shared builder fills the common attributes from the directory's HdfsFileStatus,
 * and then the path and snapshottable flag are added. No parentId is set here.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;

import java.util.List;

import org.apache.hadoop.hdfs.protocol.HdfsFileStatus;
import org.apache.hadoop.hdfs.protocol.SnapshottableDirectoryStatus;

public class HdfsSnapshotMapper {

    private HdfsSnapshotMapper() {
        // private constructor
    }

    public static List<HdfsLocation> snapshottableDirectoryStatusToHdfsLocations(List<SnapshottableDirectoryStatus> hdfsDirectories, ClusterPK clusterId) {

        return hdfsDirectories.stream()
                .map(directory-> snapshottableDirectoryStatusToHdfsLocation(directory, clusterId))
                .toList();
    }

    /**
     * The path comes from the entry's full path, not from the directory status. Every result has
     * snapshottable set to true.
     */
    public static HdfsLocation snapshottableDirectoryStatusToHdfsLocation(SnapshottableDirectoryStatus hdfsDirectories, ClusterPK clusterId) {

        HdfsFileStatus hdfsFileStatus = hdfsDirectories.getDirStatus();

        return hdfsLocationBuilder(clusterId, hdfsFileStatus)
                .path(hdfsDirectories.getFullPath().toString())
                .snapshottable(true)
                .build();
    }

    /**
     * Returns an unbuilt builder so callers can add the path and flags themselves. The wildcards
     * match the generic builder type that HdfsLocation.builder() returns. As in the scanner
     * mapper, replication is widened as unsigned and the permission gets a "d" or "-" prefix.
     */
    private static HdfsLocation.HdfsLocationBuilder<?, ?> hdfsLocationBuilder(ClusterPK clusterId, HdfsFileStatus hdfsFileStatus) {
        return HdfsLocation.builder()
                .clusterId(clusterId)
                .replication(Short.toUnsignedLong(hdfsFileStatus.getReplication()))
                .modificationTime(DateUtils.toLocalDateTime(hdfsFileStatus.getModificationTime()))
                .accessTime(DateUtils.toLocalDateTime(hdfsFileStatus.getAccessTime()))
                .preferredBlockSize(hdfsFileStatus.getBlockSize())
                .fileSize(hdfsFileStatus.getLen())
                .permission((hdfsFileStatus.isDirectory() ? "d" : "-") + hdfsFileStatus.getPermission().toString())
                .userName(hdfsFileStatus.getOwner())
                .groupName(hdfsFileStatus.getGroup());
    }
}

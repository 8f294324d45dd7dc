/*
 * Converts HDFS snapshottable directory listings into HdfsLocation records for one cluster, each
 * flagged as snapshottable. A shared private builder copies the directory's file metadata, and the
 * public mapper adds the full path before building; no parent id is set.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;

import java.util.List;

import org.apache.hadoop.hdfs.protocol.HdfsFileStatus;
import org.apache.hadoop.hdfs.protocol.SnapshottableDirectoryStatus;

public class HdfsSnapshotMapper {

    /**
     * Holds only static methods, so instances are blocked.
     */
    private HdfsSnapshotMapper() {
    }

    public static List<HdfsLocation> snapshottableDirectoryStatusToHdfsLocations(List<SnapshottableDirectoryStatus> hdfsDirectories, ClusterPK clusterId) {
        // Returns an unmodifiable list in input order.
        return hdfsDirectories.stream().map(hdfsDirectory -> snapshottableDirectoryStatusToHdfsLocation(hdfsDirectory, clusterId)).toList();
    }

    public static HdfsLocation snapshottableDirectoryStatusToHdfsLocation(final SnapshottableDirectoryStatus hdfsDirectories, final ClusterPK clusterId) {
        // Metadata comes from the directory's own status, while the path comes from getFullPath,
        // which joins the parent path and the local name, e.g. /data plus reports gives
        // /data/reports.
        final HdfsFileStatus hdfsFileStatus = hdfsDirectories.getDirStatus();
        return hdfsLocationBuilder(clusterId, hdfsFileStatus)
                .path(hdfsDirectories.getFullPath().toString())
                .snapshottable(true)
                .build();
    }

    /**
     * Leaves path, parentId and the snapshottable flag unset and returns the builder still open,
     * so the caller can add them before build; the permission gets the same d or - prefix as in
     * HdfsScannerMapper.
     */
    private static HdfsLocation.HdfsLocationBuilder<?, ?> hdfsLocationBuilder(final ClusterPK clusterId, final HdfsFileStatus hdfsFileStatus) {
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

/*
 * Converts Hadoop FileStatus entries into HdfsLocation records tied to a cluster and a parent
 * location id.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.hadoop.fs.FileStatus;

public class HdfsScannerMapper {

    /**
     * Holds only static methods, so instances are blocked.
     */
    private HdfsScannerMapper() {
    }

    /**
     * Every entry receives the same parentId, and the input order is kept.
     */
    public static List<HdfsLocation> toHdfsLocations(List<FileStatus> hdfsFileStatuses, ClusterPK clusterId, Long parentId) {
        return hdfsFileStatuses.stream().map(hdfsFileStatus -> toHdfsLocation(hdfsFileStatus, clusterId, parentId)).collect(Collectors.toList());
    }

    public static HdfsLocation toHdfsLocation(FileStatus hdfsFileStatus, ClusterPK clusterId, Long parentId) {
        return HdfsLocation.builder()
                .clusterId(clusterId)
                .path(hdfsFileStatus.getPath().toUri().getPath())
                .replication(Short.toUnsignedLong(hdfsFileStatus.getReplication()))
                .modificationTime(DateUtils.toLocalDateTime(hdfsFileStatus.getModificationTime()))
                .accessTime(DateUtils.toLocalDateTime(hdfsFileStatus.getAccessTime()))
                .preferredBlockSize(hdfsFileStatus.getBlockSize())
                .fileSize(hdfsFileStatus.getLen())
                .permission((hdfsFileStatus.isDirectory() ? "d" : "-") + hdfsFileStatus.getPermission().toString())
                .userName(hdfsFileStatus.getOwner())
                .groupName(hdfsFileStatus.getGroup())
                .parentId(parentId)
                .build();
    }
}

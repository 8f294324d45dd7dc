/*
 * Converts Hadoop FileStatus entries into HdfsLocation records tied to one cluster and one parent
 * location id. The list method sends each status through the single-entry method and keeps the
 * input order, so every record in a batch shares the same cluster and parent id.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.hadoop.fs.FileStatus;

public class HdfsScannerMapper {

    private HdfsScannerMapper() {
        // private constructor
    }

    public static List<HdfsLocation> toHdfsLocations(List<FileStatus> hdfsFileStatuses,
                                                     ClusterPK clusterId,
                                                     Long parentId) {
        // An empty input list yields an empty result; a null list fails with a
        // NullPointerException when stream() is called.
        return hdfsFileStatuses.stream()
                .map(status -> toHdfsLocation(status, clusterId, parentId))
                .collect(Collectors.toList());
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
                .permission((hdfsFileStatus.isDirectory()?"d":"-")+hdfsFileStatus.getPermission().toString())
                .userName(hdfsFileStatus.getOwner())
                .groupName(hdfsFileStatus.getGroup())
                .parentId(parentId)
                .build();
    }

}

/*
 * Converts stored HDFS location entities into flat view objects, either singly or a whole page at
 * a time, splitting the source cluster key into its two parts and reducing the linked RM policy to
 * its name, state and status message.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HdfsLocationMapper {

    /**
     * Maps only the entries of the current page but keeps its pageable and total element count, so
     * a page of 20 out of 135 locations still reports 135 in total.
     */
    public static Page<HdfsLocationView> toHdfsLocationViews(Page<HdfsLocation> hdfsLocations) {
        return new PageImpl<>(hdfsLocations.stream()
                              .map(HdfsLocationMapper::toHdfsLocationView)
                              .collect(Collectors.toList()),
                              hdfsLocations.getPageable(),
                              hdfsLocations.getTotalElements());
    }

    /**
     * Expects a non-null source cluster key and label set, since both are dereferenced; the labels
     * are copied into a new list, and each policy field becomes null when no RM policy is linked.
     */
    public static HdfsLocationView toHdfsLocationView(HdfsLocation hdfsLocation) {
        return HdfsLocationView
                .builder()
                .id(hdfsLocation.getId())
                .sourceServerId(hdfsLocation.getSourceClusterId().getSourceServerId())
                .clusterId(hdfsLocation.getSourceClusterId().getClusterId())
                .path(hdfsLocation.getPath())
                .replication(hdfsLocation.getReplication())
                .modificationTime(hdfsLocation.getModificationTime())
                .accessTime(hdfsLocation.getAccessTime())
                .preferredBlockSize(hdfsLocation.getPreferredBlockSize())
                .blocksCount(hdfsLocation.getBlocksCount())
                .fileSize(hdfsLocation.getFileSize())
                .nsquota(hdfsLocation.getNsquota())
                .dsquota(hdfsLocation.getDsquota())
                .permission(hdfsLocation.getPermission())
                .userName(hdfsLocation.getUserName())
                .groupName(hdfsLocation.getGroupName())
                .accessTime(hdfsLocation.getAccessTime())
                .labels(new ArrayList<>(hdfsLocation.getLabels()))
                .policyName(hdfsLocation.getRmPolicy()!=null?hdfsLocation.getRmPolicy().getName():null)
                .policyState(hdfsLocation.getRmPolicy()!=null?hdfsLocation.getRmPolicy().getRmPolicyState():null)
                .policyStatusMsg(hdfsLocation.getRmPolicy()!=null?hdfsLocation.getRmPolicy().getStatusMsg():null)
                .build();
    }
}

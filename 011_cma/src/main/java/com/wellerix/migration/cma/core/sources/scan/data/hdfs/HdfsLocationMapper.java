/*
 * Converts stored HDFS location entities into view objects, either one at a time or a whole page
 * at once. The page conversion maps each element with the single-location converter and keeps the
 * original page request and total count, so paging metadata survives the conversion. Each view
 * flattens the composite cluster key into separate server and cluster ids and turns the linked
 * resource manager policies into policy views.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HdfsLocationMapper {

    public static Page<HdfsLocationView> toHdfsLocationViews(Page<HdfsLocation> hdfsLocations) {
        // Only the page content is converted; passing the original pageable and total keeps page
        // numbers and the total count the same as the source page, e.g. page 2 of 120 elements
        // remains page 2 of 120.
        return new PageImpl<>(hdfsLocations.stream()
                .map(HdfsLocationMapper::toHdfsLocationView)
                .collect(Collectors.toList()), hdfsLocations.getPageable(), hdfsLocations.getTotalElements());
    }

    public static HdfsLocationView toHdfsLocationView(HdfsLocation hdfsLocation) {
        return HdfsLocationView.builder()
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
                .policies(RMPolicyMapper.toRMPolicyViews(hdfsLocation.getRmPolicies()))
                .build();
    }

}

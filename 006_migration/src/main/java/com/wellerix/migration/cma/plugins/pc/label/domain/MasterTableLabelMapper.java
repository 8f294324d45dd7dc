/*
 * Converts label entities, one at a time or a page at a time, into flat views that carry related
 * items as lists of IDs or paths.
 */
package com.wellerix.migration.cma.plugins.pc.label.domain;

import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFile;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class MasterTableLabelMapper {

    /**
     * Page.map keeps the page number, size and total of the input, so callers get the same paging
     * metadata around the converted content.
     */
    public static Page<MasterTableLabelView> toMasterTableLabelViews(Page<MasterTableLabel> labels) {
        return labels.map(MasterTableLabelMapper::toMasterTableLabelView);
    }

    /**
     * Requires a non-null sourceClusterId, which is split into separate server and cluster fields.
     * A null link collection becomes an empty list, so a label with Hive tables 5 and 9 and no
     * HDFS locations yields hiveTableIds [5, 9] in set iteration order and hdfsLocationIds [].
     * Hive SQL files keep only their path, which drops the cluster and server parts of their key.
     */
    public static MasterTableLabelView toMasterTableLabelView(MasterTableLabel label) {
        return MasterTableLabelView.builder()
                .id(label.getId())
                .sourceServerId(label.getSourceClusterId().getSourceServerId())
                .clusterId(label.getSourceClusterId().getClusterId())
                .name(label.getName())
                .color(label.getColor())
                .hiveTableIds(Optional.ofNullable(label.getHiveTables())
                        .orElse(Collections.emptySet()).stream()
                        .map(HiveTable::getId)
                        .collect(Collectors.toList()))
                .hdfsLocationIds(Optional.ofNullable(label.getHdfsLocations())
                        .orElse(Collections.emptySet()).stream()
                        .map(HdfsLocation::getId)
                        .collect(Collectors.toList()))
                .hiveSQLFiles(Optional.ofNullable(label.getHiveSQLFiles())
                        .orElse(Collections.emptySet()).stream()
                        .map(HiveSQLFile::getPath)
                        .collect(Collectors.toList()))
                .build();
    }
}

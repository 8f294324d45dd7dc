/*
 * Converts HiveTable entities into HiveTableView objects, singly or a whole page at a time,
 * flattening the embedded cluster key and the optional policy into plain view fields.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveTableMapper {
    /**
     * Maps each entity on the page and wraps the results in a new PageImpl with the original
     * pageable and total count, so page 2 of size 20 out of 57 tables still reports 57 in total
     * and 3 pages.
     */
    public static Page<HiveTableView> toHiveTableViews(Page<HiveTable> hiveTables) {
        List<HiveTableView> views = hiveTables.stream()
                .map(HiveTableMapper::toHiveTableView)
                .collect(Collectors.toList());
        return new PageImpl<>(views, hiveTables.getPageable(), hiveTables.getTotalElements());
    }

    /**
     * Requires a non-null sourceClusterId and labels set, since both are dereferenced directly,
     * and copies labels into a new list. When no policy is linked, the policy name, state and
     * status message are all null.
     */
    public static HiveTableView toHiveTableView(HiveTable hiveTables) {
        return HiveTableView.builder()
               .id(hiveTables.getId())
               .sourceServerId(hiveTables.getSourceClusterId().getSourceServerId())
               .clusterId(hiveTables.getSourceClusterId().getClusterId())
               .name(hiveTables.getName())
               .tableName(hiveTables.getTblName())
                .isPartitioned(hiveTables.getIsPartitioned())
                .primaryKeyName(hiveTables.getPkeyName())
                .partitionCount(hiveTables.getPartitionCount())
                .tableType(hiveTables.getTblType())
                .dBLocationUri(hiveTables.getDbLocationUri())
                .location(hiveTables.getLocation())
                .sreCode(hiveTables.getSreCodes())
                .labels(new ArrayList<>(hiveTables.getLabels()))
                .policyName(hiveTables.getRmPolicy()!=null ? hiveTables.getRmPolicy().getName() : null)
                .policyState(hiveTables.getRmPolicy()!=null ? hiveTables.getRmPolicy().getRmPolicyState() : null)
                .policyStatusMsg(hiveTables.getRmPolicy()!=null ? hiveTables.getRmPolicy().getStatusMsg() : null)
                .build();
    }
}

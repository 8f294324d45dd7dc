/*
 * Static helpers that turn HiveTable entities into HiveTableView objects, one at a time or as a
 * page.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyMapper;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveTableMapper {


    public static Page<HiveTableView> toHiveTableViews(Page<HiveTable> hiveTables) {
        // Only the content is mapped. The original pageable and total element count are kept, so
        // the paging metadata is unchanged.
        return new PageImpl<>(
                hiveTables.stream()
                        .map(HiveTableMapper::toHiveTableView).collect(Collectors.toList()),
                hiveTables.getPageable(),
                hiveTables.getTotalElements());
    }

    public static HiveTableView toHiveTableView(HiveTable hiveTable) {
        // Server and cluster ids both come from the source cluster key, which must not be null.
        // Labels are copied into a new ArrayList, which throws NullPointerException on a null
        // collection, and policies are converted by RMPolicyMapper.
        return HiveTableView.builder()
                .id(hiveTable.getId())
                .sourceServerId(hiveTable.getSourceClusterId().getSourceServerId())
                .clusterId(hiveTable.getSourceClusterId().getClusterId())
                .name(hiveTable.getName())
                .tableName(hiveTable.getTblName())
                .isPartitioned(hiveTable.getIsPartitioned())
                .primaryKeyName(hiveTable.getPkeyName())
                .partitionCount(hiveTable.getPartitionCount())
                .tableType(hiveTable.getTblType())
                .dBLocationUri(hiveTable.getDbLocationUri())
                .location(hiveTable.getLocation())
                .sreCode(hiveTable.getSreCodes())
                .labels(new ArrayList<>(hiveTable.getLabels()))
                .policies(RMPolicyMapper.toRMPolicyViews(hiveTable.getRmPolicies()))
                .build();
    }
}

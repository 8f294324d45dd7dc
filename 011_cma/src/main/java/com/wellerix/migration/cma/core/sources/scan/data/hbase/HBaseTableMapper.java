/*
 * Converts HBase table entities into HBaseTableView objects for responses, one at a time, as lists
 * or as Spring Data pages. The page and list forms both hand each element to toHBaseTableView, so
 * a change to the field mapping there applies to every form.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.core.sources.scan.RMPolicyMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HBaseTableMapper {

    public static Page<HBaseTableView> toHBaseTableViewPage(Page<HBaseTable> hBaseTables) {
        // Rebuilds the page around the mapped content but keeps the original pageable and total
        // element count, so paging metadata such as total pages still describes the whole result
        // set.
        return new PageImpl<HBaseTableView>(hBaseTables.getContent().stream().map(HBaseTableMapper::toHBaseTableView).collect(Collectors.toList()), hBaseTables.getPageable(), hBaseTables.getTotalElements());
    }

    public static List<HBaseTableView> toHBaseTableViews(List<HBaseTable> hBaseTables) {
        return hBaseTables.stream().map(HBaseTableMapper::toHBaseTableView).collect(Collectors.toList());
    }

    public static HBaseTableView toHBaseTableView(HBaseTable hBaseTable) {
        // The source cluster key is split into its server id and cluster id, and labels are copied
        // into a new ArrayList so the view does not share the entity's collection instance.
        return HBaseTableView.builder()
                .id(hBaseTable.getId())
                .sourceServerId(hBaseTable.getSourceClusterId().getSourceServerId())
                .clusterId(hBaseTable.getSourceClusterId().getClusterId())
                .name(hBaseTable.getName())
                .tableName(hBaseTable.getTableName())
                .description(hBaseTable.getDescription())
                .labels(new ArrayList<>(hBaseTable.getLabels()))
                .policies(RMPolicyMapper.toRMPolicyViews(hBaseTable.getRmPolicies()))
                .build();
    }

}

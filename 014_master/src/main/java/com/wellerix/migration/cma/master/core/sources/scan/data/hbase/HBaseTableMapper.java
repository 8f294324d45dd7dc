/*
 * Maps HBase table entities, singly, as a list or as a page, into table views. For each table, its
 * label links are walked twice: once collecting cluster labels and once collecting plan labels. A
 * label behind a Hibernate proxy is tested by its loaded implementation. The composite cluster id
 * is split into server and cluster fields, and the table's policies are mapped by RMPolicyMapper.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTableLabels;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyMapper;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HBaseTableMapper {
    /**
     * Converts only the page content; the pageable and total element count are copied, so paging
     * behaves exactly as for the entity page.
     */
    public static Page<HBaseTableView> toHBaseTableViewPage(Page<HBaseTable> hBaseTables) {
        return new PageImpl<HBaseTableView>(hBaseTables
                .getContent()
                .stream()
                .map(HBaseTableMapper::toHBaseTableView)
                .collect(Collectors.toList()), hBaseTables.getPageable(), hBaseTables.getTotalElements());
    }

    /**
     * Keeps the input order, one view per table.
     */
    public static List<HBaseTableView> toHBaseTableViews(List<HBaseTable> hBaseTables) {
        return hBaseTables
                .stream()
                .map(HBaseTableMapper::toHBaseTableView)
                .collect(Collectors.toList());
    }

    public static HBaseTableView toHBaseTableView(HBaseTable hBaseTable) {
        // Unwrap Hibernate proxies to check the actual label type
        Set<ClusterLabelView> clusterLabelViews = hBaseTable.getLabelVersions()
                .stream()
                .map(HBaseTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // A proxy's class can hide the concrete label subtype, so the check runs on
                    // the implementation it wraps.
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Non-cluster labels become null here and are filtered out next.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
        
        // The same link collection is streamed a second time, now keeping plan labels, so each
        // label lands in at most one of the two sets.
        Set<PlanLabelView> planLabelViews = hBaseTable.getLabelVersions()
                .stream()
                .map(HBaseTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());
        
        return HBaseTableView.builder()
                .id(hBaseTable.getId())
                .serverId(hBaseTable.getClusterId().getServerId())
                .clusterId(hBaseTable.getClusterId().getClusterId())
                .name(hBaseTable.getName())
                .tableName(hBaseTable.getTableName())
                .description(hBaseTable.getDescription())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .policies(RMPolicyMapper.toRMPolicyViews(hBaseTable.getRmPolicies()))
                .tableSize(hBaseTable.getTableSize())
                .tableType(hBaseTable.getTableType())
                .build();
    }
}

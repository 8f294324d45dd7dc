/*
 * Converts HBaseTable entities into HBaseTableView objects, one at a time, as a list, or as a
 * page. Each table's labelVersions is walked twice, once to keep ClusterLabel entries and once to
 * keep PlanLabel entries, after unwrapping Hibernate proxies so the type checks see the real
 * class. The other fields are copied, the composite cluster key is split into serverId and
 * clusterId, and policies go through RMPolicyMapper.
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

    public HBaseTableMapper() {
    }

    public static Page<HBaseTableView> toHBaseTableViewPage(Page<HBaseTable> hBaseTables) {

        // Only the current page's content is converted, while its pageable and total element count
        // are carried over unchanged.
        return new PageImpl(hBaseTables.getContent().stream().map(HBaseTableMapper::toHBaseTableView).collect(Collectors.toList()), hBaseTables.getPageable(), hBaseTables.getTotalElements());
    }

    public static List<HBaseTableView> toHBaseTableViews(List<HBaseTable> hBaseTables) {

        return hBaseTables.stream().map(HBaseTableMapper::toHBaseTableView).collect(Collectors.toList());
    }

    /**
     * Expects non-null labelVersions and clusterId, since both are dereferenced directly. A label
     * that is neither type lands in neither set, and views that compare equal collapse into one
     * set entry. Example: labels [ClusterLabel A, PlanLabel B, null] give clusterLabels {A} and
     * planLabels {B}.
     */
    public static HBaseTableView toHBaseTableView(HBaseTable hBaseTable) {

        // Map the cluster labels version
        Set<ClusterLabelView> clusterLabelViews = hBaseTable.getLabelVersions().stream()
                .map(HBaseTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Unproxy and check if it's a ClusterLabel
                    if (label instanceof HibernateProxy) {
                        // A Hibernate proxy is a generated subclass of the declared label type
                        // rather than the concrete subclass, so instanceof on the proxy itself
                        // would drop real cluster labels; getImplementation initializes it, which
                        // may load the label from the database.
                        Object implementation = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        // Null marks a label of another type, which the next filter removes.
                        return (implementation instanceof ClusterLabel) ? (ClusterLabel) implementation : null;
                    }
                    return (label instanceof ClusterLabel) ? (ClusterLabel) label : null;
                })
                .filter(Objects::nonNull)  // Filter out null values here
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());


        // Map the plan labels version
        Set<PlanLabelView> planLabelViews = hBaseTable.getLabelVersions().stream()
                .map(HBaseTableLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Unproxy and check if it's a PlanLabel
                    if (label instanceof HibernateProxy) {
                        // Same unwrapping as for cluster labels, here keeping only PlanLabel
                        // instances.
                        Object implementation = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        return (implementation instanceof PlanLabel) ? (PlanLabel) implementation : null;
                    }
                    return (label instanceof PlanLabel) ? (PlanLabel) label : null;
                })
                .filter(Objects::nonNull)  // Filter out null values here
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());

        // serverId and clusterId both come from the table's composite cluster key.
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

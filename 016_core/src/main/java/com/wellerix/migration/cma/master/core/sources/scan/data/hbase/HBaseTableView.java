/*
 * Carries one HBase table's data, including its cluster and plan labels and its policies. Lombok
 * generates accessors, equality, a builder and both constructors for it.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyView;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HBaseTableView {

    private Long id;
    private Long serverId;
    private String clusterId;
    private String name;
    private String tableName;
    private String description;
    private Long tableSize;
    private String tableType;
    /**
     * Cluster labels and plan labels are kept in separate collections, with policies in a list.
     */
    private Collection<ClusterLabelView> clusterLabels;
    private Collection<PlanLabelView> planLabels;
    private List<RMPolicyView> policies;
}

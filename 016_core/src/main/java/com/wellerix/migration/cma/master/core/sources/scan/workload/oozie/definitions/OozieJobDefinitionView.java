/*
 * Plain data holder for one job definition: its server and cluster, path, type, name, run count,
 * users, config and definition text, plus attached cluster and plan labels. Lombok supplies the
 * builder, accessors, equals/hashCode and both constructors.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OozieJobDefinitionView {

    private Long serverId;

    private String clusterId;

    private String path;

    private String type;

    private String name;

    /**
     * Boxed, so an absent run count stays null rather than becoming zero.
     */
    private Integer runs;

    private String users;

    private String config;

    private String definition;

    private Collection<ClusterLabelView> clusterLabels;

    private Collection<PlanLabelView> planLabels;

}

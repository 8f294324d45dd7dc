/*
 * Carries summary data for one Hive SQL file, keyed by server id, cluster id and path, together
 * with the cluster and plan labels attached to it, a total count and two flags about database and
 * table recognition.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.Collection;

import lombok.Builder;
import lombok.Data;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
public class HiveSQLFileView {

    private Long serverId;

    private String clusterId;

    private String path;

    private Collection<ClusterLabelView> clusterLabels;

    private Collection<PlanLabelView> planLabels;

    /**
     * The builder leaves total at 0 unless a value is set explicitly.
     */
    @Builder.Default
    private long total = 0;

    /**
     * This flag and the next one are separate, so a file can have both set, or neither.
     */
    private boolean containsNotRecognizedDbsAndTables;

    private boolean containsRecognizedDbsAndTables;

}

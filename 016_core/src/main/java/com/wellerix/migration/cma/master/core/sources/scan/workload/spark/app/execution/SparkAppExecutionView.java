/*
 * Holds what a scan found about one Spark application execution: its server and cluster, command,
 * user, version, job URL, dependent HDFS files and cluster and plan labels. Lombok generates
 * accessors, equality, a builder and both an all-fields and an empty constructor, so callers can
 * build it or fill it through setters.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileView;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SparkAppExecutionView {

    private Long serverId;

    private String clusterId;

    private String executionId;

    private String appNames;

    private String appFileName;

    private String appPath;

    private String executionCommand;

    private String sparkUser;

    /**
     * Boxed, so it stays null when unset, as does every field after the no-args constructor.
     */
    private Integer numOfExecution;

    private String sparkVersion;

    private String jobUrl;

    // Spark app dependencies HDFS files.
    private List<SparkAppDependentFileView> sparkDependentHdfsPaths;

    private Collection<ClusterLabelView> clusterLabels;

    private Collection<PlanLabelView> planLabels;
}

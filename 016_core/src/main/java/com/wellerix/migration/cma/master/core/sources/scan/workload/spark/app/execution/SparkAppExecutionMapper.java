/*
 * Converts stored Spark application executions into view objects for the API, one page at a time.
 * The page conversion keeps the source page's pageable and total count, so paging metadata passes
 * through unchanged while each element is converted by the single-execution method. That method
 * splits each execution's attached labels into cluster labels and plan labels, and looks up its
 * HDFS dependent files in a caller-supplied map of locations keyed by path. The map is only read,
 * so the caller must fill it with every location the page needs before calling.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class SparkAppExecutionMapper {
    private SparkAppExecutionMapper() {
    }

    public static Page<SparkAppExecutionView> toSparkAppExecutionViews(Page<SparkAppExecution> sparkAppExecutions,
                                                                       Map<String, HdfsLocation> hdfsLocationMap) {
        // The total is taken from the source page rather than the converted list, so a page of 50
        // out of 1,200 executions still reports 1,200.
        return new PageImpl<>(sparkAppExecutions.stream().map(v -> toSparkAppExecutionView(v, hdfsLocationMap))
                .collect(Collectors.toList()), sparkAppExecutions.getPageable(), sparkAppExecutions.getTotalElements());
    }

    public static SparkAppExecutionView toSparkAppExecutionView(SparkAppExecution sparkAppExecution, Map<String,
            HdfsLocation> hdfsLocationMap) {
        // Labels are read from the label-version links; a link with no label is dropped before the
        // type check.
        Set<ClusterLabelView> clusterLabelViews = sparkAppExecution.getLabelVersions().stream()
                .map(SparkAppExecutionLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // A lazily loaded label can arrive as a Hibernate proxy of the base label
                    // type, which fails an instanceof test against the subclass, so the proxy is
                    // first resolved to its real instance and that instance is checked.
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Labels of any other type yield null and are removed by the next filter, so a
                    // plan label never lands among the cluster labels.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());

        // The label versions are walked a second time with the same unwrapping, this time keeping
        // only plan labels; collecting into a set merges views that are equal.
        Set<PlanLabelView> planLabelViews = sparkAppExecution.getLabelVersions().stream()
                .map(SparkAppExecutionLabels::getLabel)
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

        return SparkAppExecutionView.builder()
                .serverId(sparkAppExecution.getServerId())
                .clusterId(sparkAppExecution.getClusterId())
                .executionId(sparkAppExecution.getExecutionId())
                .appNames(sparkAppExecution.getAppNames())
                .appFileName(sparkAppExecution.getFileName())
                .appPath(sparkAppExecution.getPath())
                .executionCommand(sparkAppExecution.getExecutionCommand())
                .numOfExecution(sparkAppExecution.getNumOfExecution())
                .sparkUser(sparkAppExecution.getSparkUser())
                .sparkDependentHdfsPaths(sparkAppExecution.getSparkAppExecutionProperties().stream()
                        .filter((row) -> SparkAppLocationType.HDFS.equals(row.getLocationType()))
                        .map(v -> SparkAppDependentFileMapper.toSparkAppDependentHdfsFileView(v, hdfsLocationMap))
                        .collect(Collectors.toList()))
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .sparkVersion(sparkAppExecution.getSparkVersion())
                .jobUrl(sparkAppExecution.getJobUrl())
                .build();
    }
}

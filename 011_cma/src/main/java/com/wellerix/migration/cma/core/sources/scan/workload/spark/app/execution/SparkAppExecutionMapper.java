/*
 * Converts Spark app execution entities into API views. It keeps the paging metadata and attaches
 * HDFS details to each HDFS-located dependent file through a map keyed by path, which the caller
 * must build beforehand.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileMapper;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class SparkAppExecutionMapper {

    /**
     * The result keeps the source page's Pageable and total element count, so the client's paging
     * stays consistent while only the content changes type.
     */
    public static Page<SparkAppExecutionView> toSparkAppExecutionViews(Page<SparkAppExecution> sparkAppExecutions,
                                                                       Map<String, HdfsLocation> hdfsLocationMap) {
        return new PageImpl<>(sparkAppExecutions.stream()
                .map(v -> toSparkAppExecutionView(v, hdfsLocationMap))
                .collect(Collectors.toList()),
                sparkAppExecutions.getPageable(),
                sparkAppExecutions.getTotalElements());
    }

    /**
     * hdfsLocationMap must contain the HDFS entries for this execution's dependent files; the
     * dependent-file mapper decides what a missing path yields.
     */
    public static SparkAppExecutionView toSparkAppExecutionView(SparkAppExecution sparkAppExecution,
                                                                Map<String, HdfsLocation> hdfsLocationMap) {
        // Only properties whose location type is HDFS become sparkDependentHdfsPaths, and all
        // other locations are dropped from the view. The labels are copied into a new ArrayList,
        // so the view does not share the entity's collection.
        return SparkAppExecutionView.builder()
                .sourceServerId(sparkAppExecution.getSourceServerId())
                .clusterId(sparkAppExecution.getSourceClusterId())
                .executionId(sparkAppExecution.getExecutionId())
                .appNames(sparkAppExecution.getAppNames())
                .appFileName(sparkAppExecution.getFileName())
                .appPath(sparkAppExecution.getPath())
                .executionCommand(sparkAppExecution.getExecutionCommand())
                .numOfExecution(sparkAppExecution.getNumOfExecution())
                .sparkUser(sparkAppExecution.getSparkUser())
                .sparkDependentHdfsPaths(sparkAppExecution.getSparkAppExecutionProperties().stream()
                        .filter(row -> SparkAppLocationType.HDFS.equals(row.getLocationType()))
                        .map(v -> SparkAppDependentFileMapper.toSparkAppDependentHdfsFileView(v, hdfsLocationMap))
                        .collect(Collectors.toList()))
                .labels(new ArrayList<>(sparkAppExecution.getLabels()))
                .sparkVersion(sparkAppExecution.getSparkVersion())
                .build();
    }
}

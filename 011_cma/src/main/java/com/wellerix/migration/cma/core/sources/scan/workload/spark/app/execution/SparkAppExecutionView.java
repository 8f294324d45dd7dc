/*
 * Holds the details of one Spark application execution, including dependent file views and labels;
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.dependent_file.SparkAppDependentFileView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor follows field declaration order, so reordering fields changes its
 * signature.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecutionView {
    private Long sourceServerId;

    private String clusterId;

    private String executionId;

    private String appNames;

    private String appFileName;

    private String appPath;

    private String executionCommand;

    private String sparkUser;

    /**
     * Boxed type, so it stays null, not zero, when left unset.
     */
    private Integer numOfExecution;

    private String sparkVersion;

    private List<SparkAppDependentFileView> sparkDependentHdfsPaths;

    private List<Label> labels;
}

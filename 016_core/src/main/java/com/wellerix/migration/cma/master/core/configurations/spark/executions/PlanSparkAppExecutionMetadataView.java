/*
 * Two-field view pairing an execution id with a string of app names.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PlanSparkAppExecutionMetadataView {

    private String executionId;
    private String appNames;

}

/*
 * Holds one Spark execution of a plan version as a plain Lombok data class, with builder and
 * constructors, carrying its source, target and generated commands.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PlanSparkAppExecutionView {
    private Long planId;

    private Integer planVersionNo;

    private String executionId;

    private String sourceCommand;

    private String targetCommand;

    private String generatedCommand;
}

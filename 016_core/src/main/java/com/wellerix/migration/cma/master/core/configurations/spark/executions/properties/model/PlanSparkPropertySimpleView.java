/*
 * Immutable name, value and sequence-identifier triple for one Spark property of a plan execution,
 * all held as strings and built through the Lombok-generated builder.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Builder;

@Builder
@Schema(description = "A simple view of a Spark property in a plan execution")
public record PlanSparkPropertySimpleView(
    @Schema(description = "The name of the Spark property")
    String name,
    
    @Schema(description = "The value of the Spark property")
    String value,
    
    @Schema(description = "The sequence identifier of the Spark property")
    String sequenceId
) {
}

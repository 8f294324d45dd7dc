/*
 * Request body carrying an execution identifier and the Spark properties to apply to it; Jakarta
 * validation, when triggered, rejects a blank executionId or a null or empty properties list with
 * the given messages.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Builder;

@Builder
@Schema(description = "Request to update Spark application execution properties")
public record UpdatePlanSparkAppExecutionPropertiesRequest(
	@Schema(description = "The unique identifier of the execution")
    @NotBlank(message = "ExecutionId is mandatory")
    String executionId,
	
    @Schema(description = "The list of properties to update")
    @NotEmpty(message = "Properties list cannot be empty")
    List<PlanSparkPropertySimpleView> properties
) {

}

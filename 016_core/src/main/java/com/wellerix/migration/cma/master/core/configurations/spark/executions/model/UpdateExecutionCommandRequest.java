/*
 * Request body holding a single execution command string.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.model;

public record UpdateExecutionCommandRequest(
        String executionCommand
) {}

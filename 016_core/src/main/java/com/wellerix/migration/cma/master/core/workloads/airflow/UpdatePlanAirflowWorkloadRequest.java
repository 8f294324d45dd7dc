package com.wellerix.migration.cma.master.core.workloads.airflow;

import jakarta.validation.constraints.NotBlank;

/**
 * Request payload for updating a target CDE Airflow's DAG content.
 */
public record UpdatePlanAirflowWorkloadRequest(
        @NotBlank String content
) {}

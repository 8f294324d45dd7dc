package com.wellerix.migration.cma.master.core.workloads.airflow;

/**
 * Data transfer object for a CDE Airflow workload item on the Plan Workloads page.
 *
 * <p>Each view represents a source→target airflow pair linked by
 * {@code source_role_type == CDE_AIRFLOW} in the plan's {@code metadata_mapping}.
 *
 * <p>Source-side fields are read-only display. Target-side content can be updated;
 * the content is parsed to populate {@code targetDagId} / {@code targetCron}, and
 * {@code targetDeployActive} is derived from it.
 */
public record PlanAirflowWorkloadView(
        // Source side (read-only display)
        Long sourceAirflowId,
        String sourceName,
        String sourceDagId,
        String sourceCron,
        Boolean sourceActive,
        String sourceDagContent,
        // Target side (display + editable)
        Long targetAirflowId,
        String targetName,
        String targetDagId,
        String targetCron,
        Boolean targetDeployActive,
        // Target-side editable fields
        String targetDagContent
) {}

/*
 * Read-only snapshot of one plan label version, built through a Lombok builder. It holds the
 * label's identity and display fields plus its items: numeric ids for locations, tables, Airflow
 * and Ranger entries, and strings for SQL files, Oozie paths and Spark executions.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import java.util.List;

import lombok.Builder;

@Builder
public record PlanLabelVersionView(
        Long id, Integer version,
        String name, String color,
        Long planId,
        List<Long> hdfsLocationIds,
        List<Long> ozoneLocationIds,
        List<Long> hiveTableIds,
        List<Long> hbaseTableIds,
        List<String> hiveSQLFiles,
        List<String> oozieJobDefinitionPaths,
        List<String> sparkExecutionIds,
        List<Long> cdeAirflowIds,
        List<Long> rangerPolicyIds,
        List<String> checkResult) {
}

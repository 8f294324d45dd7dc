/*
 * Response listing the saved file contents.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.model;

import java.util.List;

public record SavePlanHiveSqlFileContentResponse(
        List<PlanHiveSqlFileContent> contents
) {
}

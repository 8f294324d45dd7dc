/*
 * Pairs a plan Hive SQL file with a label id and version number, and joins those two numbers into
 * a label version key.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.model;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;

public record PlanHiveSqlFileWithLabelVersion(
        PlanHiveSqlFile planHiveSqlFile,
        Long labelId,
        Integer labelVersionNo
) {
    public LabelVersionPK labelVersionId() {
        return new LabelVersionPK(labelId, labelVersionNo);
    }
}

/*
 * Pairs a plan Spark app execution with the label id and label version number it is tied to, and
 * exposes both numbers together as one label version key.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.model;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;

public record PlanSparkAppExecutionWithLabelVersion(PlanSparkAppExecution planSparkAppExecution, Long labelId, Integer labelVersionNo) {

    /**
     * Builds a new key from the two label fields on each call, so either part may be null if the
     * record was built with nulls.
     */
    public LabelVersionPK labelVersionId() {
        return new LabelVersionPK(labelId, labelVersionNo);
    }
}

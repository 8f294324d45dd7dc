/*
 * Immutable record tying an execution id to one Spark app file's path, name and location type.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;

public record SparkAppFile(

        String executionId,

        String path,

        String fileName,

        SparkAppLocationType locationType) {
}

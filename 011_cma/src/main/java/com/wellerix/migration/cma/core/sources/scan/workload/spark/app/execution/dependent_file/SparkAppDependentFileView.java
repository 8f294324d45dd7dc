/*
 * Holds one HDFS file a Spark run depends on: the raw path, the property name it came from, the
 * Spark user and an optional matched HDFS location id.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.dependent_file;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class SparkAppDependentFileView {
    private String dependentPath;
    private String dependencyType;
    private String sparkUser;
    private Long hdfsLocationId;
}

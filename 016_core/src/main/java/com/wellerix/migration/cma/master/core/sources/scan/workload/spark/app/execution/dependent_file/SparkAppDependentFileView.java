/*
 * Flat holder for one dependent file of a Spark execution; Lombok generates accessors, equality, a
 * builder and both constructors.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.dependent_file;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppDependentFileView {
  private String dependentPath;
  private String dependencyType;
  private String sparkUser;
  /**
   * Null when no matching location was found.
   */
  private Long fsLocationId;
}

/*
 * Spring Data JPA repository for the join rows linking Spark application executions to labels,
 * keyed by SparkAppExecutionLabelsPK.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionLabelsPK;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SparkAppExecutionLabelsRepository
    extends JpaRepository<SparkAppExecutionLabels, SparkAppExecutionLabelsPK> {
  /**
   * Matches string execution ids and label ids only; the label version is not part of the filter.
   */
  @Query("SELECT sael FROM SparkAppExecutionLabels sael " +
      "WHERE sael.executionId IN :sparkExecutionIds AND sael.labelId IN :labelIds")
  Set<SparkAppExecutionLabels> findLabeledSparkExecutions(
      @Param("sparkExecutionIds") Iterable<String> sparkExecutionIds,
      @Param("labelIds") Iterable<Long> labelIds);
}

/*
 * Carries one property edit for updateProperties, which finds the stored property by transitionId,
 * executionId and sequenceId and writes targetValue to it.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class SparkTransitionAppExecutionPropertyView {

  private Long transitionId;
  private String executionId;
  private String propertyName;
  private String sourceValue;
  private String targetValue;
  private String sequenceId;
}

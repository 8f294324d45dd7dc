/*
 * Holds one transition's Spark app execution as a mutable data object: the transition and
 * execution IDs with the source, target and generated command strings.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SparkTransitionAppExecutionView {
    private Long transitionId;
    private String executionId;
    private String sourceCommand;
    private String targetCommand;
    private String generatedCommand;
}

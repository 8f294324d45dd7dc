/*
 * Wraps a list of per-property views so that a transition's execution properties travel as one
 * object, with Lombok accessors, builder, equality and constructors.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import java.util.List;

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
public class SparkTransitionAppExecutionPropertiesView {
    private List<SparkTransitionAppExecutionPropertyView> properties;
}

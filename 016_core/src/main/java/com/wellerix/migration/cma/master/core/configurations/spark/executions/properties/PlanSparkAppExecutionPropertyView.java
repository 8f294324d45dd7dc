/*
 * Flat, mutable view of one plan execution property, carrying the plan coordinates, the property
 * name, the source and target values, and the location type as plain strings.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class PlanSparkAppExecutionPropertyView {
    private Long planId;
    private Integer planVersionNo;
    private String executionId;
    private String propertyName;
    /**
     * Copied from the linked execution property, while targetValue comes from the plan-level
     * property.
     */
    private String sourceValue;
    private String targetValue;
    private String sequenceId;
    /**
     * Holds the enum constant name, or an empty string when the entity has no location type.
     */
    private String locationType;
}

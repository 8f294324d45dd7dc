/*
 * Static-only mapper that turns plan Spark app execution property entities into flat views. The
 * list method maps each entity in turn through the single-entity method, so both produce the same
 * fields.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionProperty;

import java.util.ArrayList;
import java.util.List;

public class PlanSparkAppExecutionPropertyMapper {

    private PlanSparkAppExecutionPropertyMapper(){}

    public static PlanSparkAppExecutionPropertyView toPlanSparkAppExecutionPropertyView(PlanSparkAppExecutionProperty property) {
        // The target value is the plan property's own value, and the source value is read through
        // its linked execution property. A null link throws NullPointerException, and a null
        // location type becomes an empty string rather than null.
        return PlanSparkAppExecutionPropertyView.builder()
                .planId(property.getPlanId())
                .planVersionNo(property.getPlanVersionNo())
                .propertyName(property.getPropertyName())
                .targetValue(property.getPropertyValue())
                .sourceValue(property.getSparkAppExecutionProperty().getPropertyValue())
                .executionId(property.getExecutionId())
                .sequenceId(property.getSequenceId())
                .locationType(property.getLocationType() == null ? "" : property.getLocationType().name())
                .build();
    }

    /**
     * Keeps input order and returns an empty list for an empty input. A null list throws
     * NullPointerException.
     */
    public static List<PlanSparkAppExecutionPropertyView> convertToPlanSparkAppExecutionPropertyViews(List<PlanSparkAppExecutionProperty> properties) {
        List<PlanSparkAppExecutionPropertyView> viewList = new ArrayList<>();

        properties.forEach(p -> {
            viewList.add(PlanSparkAppExecutionPropertyMapper.toPlanSparkAppExecutionPropertyView(p));
        });

        return viewList;
    }
}

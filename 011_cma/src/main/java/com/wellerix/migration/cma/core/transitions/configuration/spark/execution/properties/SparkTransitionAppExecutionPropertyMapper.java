/*
 * Turns stored transition execution properties into views, one view per entity. Each view pairs
 * the transition's value with the value first recorded for the source execution.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;

import java.util.ArrayList;
import java.util.List;

public class SparkTransitionAppExecutionPropertyMapper {

    /**
     * The entity's own value becomes targetValue, and sourceValue is read from the linked source
     * execution property. That link must be non-null, or this throws NullPointerException.
     */
    public static SparkTransitionAppExecutionPropertyView toSparkTransitionAppExecutionPropertyView(SparkTransitionAppExecutionProperty property){
                return SparkTransitionAppExecutionPropertyView.builder()
                        .transitionId(property.getTransitionId())
                        .propertyName(property.getPropertyName())
                        .targetValue(property.getPropertyValue())
                        .sourceValue(property.getSparkAppExecutionProperty().getPropertyValue())
                        .executionId(property.getExecutionId())
                        .sequenceId(property.getSequenceId())
                        .build();
    }

    public static List<SparkTransitionAppExecutionPropertyView> convertToSparkTransitionAppExecutionPropertyViews(List<SparkTransitionAppExecutionProperty> properties){
        // Keeps the input order. An empty list gives an empty list, and a null list throws.
        List<SparkTransitionAppExecutionPropertyView> viewList = new ArrayList<>();
        properties.forEach(property -> {
            viewList.add(toSparkTransitionAppExecutionPropertyView(property));
        });
        return viewList;
    }
}

/*
 * Holds one property change, namely its type, variable name and new value, which are set only
 * through the constructor.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UpdatedOozieJobProperty {
    private JobDefinitionPropertyType propertyType;
    private String variableName;
    private String updatedValue;
}

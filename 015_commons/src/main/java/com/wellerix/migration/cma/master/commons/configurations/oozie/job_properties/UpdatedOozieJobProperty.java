/*
 * An immutable record of one job property change: its type, the variable it applies to and its new
 * value, set once through the constructor.
 */
package com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class UpdatedOozieJobProperty {

    private JobDefinitionPropertyType propertyType;
    private String variableName;
    private String updatedValue;
}

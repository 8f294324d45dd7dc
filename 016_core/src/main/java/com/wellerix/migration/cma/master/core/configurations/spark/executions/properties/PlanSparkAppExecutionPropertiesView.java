/*
 * Wrapper view holding a list of property views, for responses that return the properties as one
 * object rather than a bare list.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class PlanSparkAppExecutionPropertiesView {

    private List<PlanSparkAppExecutionPropertyView> properties;
}

/*
 * An interface that declares no methods.
 */
package com.wellerix.migration.cma.master.commons.configurations.spark;

public interface PlanSparkAppExecutionPropertyProvider {
}

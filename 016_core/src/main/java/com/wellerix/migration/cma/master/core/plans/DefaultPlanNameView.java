/*
 * Wraps a generated default plan name as a single-field response body.
 */
package com.wellerix.migration.cma.master.core.plans;

public record DefaultPlanNameView(String defaultPlanName) {
}

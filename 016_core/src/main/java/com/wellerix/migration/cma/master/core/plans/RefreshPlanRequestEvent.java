package com.wellerix.migration.cma.master.core.plans;

/**
 * Request to refresh plan-related data (user settings, configurations, workloads).
 */
public record RefreshPlanRequestEvent(
        Long planId,
        Long labelId,
        boolean isNewLabel) {
}

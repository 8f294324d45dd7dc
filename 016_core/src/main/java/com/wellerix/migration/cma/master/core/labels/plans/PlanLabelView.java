package com.wellerix.migration.cma.master.core.labels.plans;

/**
 * View class to represent a PlanLabel
 *
 */
public record PlanLabelView(Long id, String name, String color, Long planId) {
}

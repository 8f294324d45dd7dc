/*
 * Partial plan update in which a null field leaves that value unchanged.
 */
package com.wellerix.migration.cma.master.core.plans;

import lombok.Builder;

@Builder
public record UpdatePlanRequest(String name, String description) {
}

/*
 * NotFoundException for a label lookup scoped to a plan; the message names both the label id and
 * the plan id.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanLabelNotFoundException extends NotFoundException {
    public PlanLabelNotFoundException(Long id, Long planId) {
        super("Label (id: %d) for plan (id: %d) not found!".formatted(id, planId));
    }
}

package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

/**
 * Exception thrown when a plan label version is not found.
 * This exception is used in the context of plan label operations when a specific version
 * of a plan label cannot be found in the database.
 */
public class PlanLabelVersionNotFoundException extends NotFoundException {

    /**
     * Arguments formatted with %d show up as "null" when they are null.
     */
    public PlanLabelVersionNotFoundException(Long planId, Long labelId, Integer version) {
        super("Label version not found for planId: %d, labelId: %d, version: %d".formatted(planId, labelId, version));
    }
}

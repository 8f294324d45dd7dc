/*
 * Raised as an ApiException when no target version fits. The TransitionTypes constructor yields a
 * message naming the transition type that has no default.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class TargetVersionNotFoundException  extends ApiException {

    public TargetVersionNotFoundException(String message) {
        super(message);
    }

    public TargetVersionNotFoundException(TransitionTypes transitionTypeId) {
        super(String.format("Default target version not found for transitionType %s", transitionTypeId));
    }
}

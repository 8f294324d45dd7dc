/*
 * Reports a failed target version lookup as an ApiException, with either a free-form message or
 * one built for a transition type that has no default version.
 */
package com.wellerix.migration.cma.master.commons.targets;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class TargetVersionNotFoundException extends ApiException {
    public TargetVersionNotFoundException(String message) {
        super(message);
    }
    public TargetVersionNotFoundException(TransitionTypes transitionTypeId) {
        super("Default target version not found for transitionType %s".formatted(transitionTypeId));
    }
}

/*
 * Unchecked API exception for a missing target version, built either from a free-form message or
 * from the transition type whose default version could not be found.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class TargetVersionNotFoundException extends ApiException
{

    public TargetVersionNotFoundException(final String message)
    {
        super(message);
    }

    public TargetVersionNotFoundException(final TransitionTypes transitionTypeId)
    {
        super("Default target version not found for transitionType %s".formatted(transitionTypeId));
    }

}

/*
 * Fixed-message not-found error that the target cluster service throws when a filtered lookup
 * returns no rows.
 */
package com.wellerix.migration.cma.core.plugins.targets;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionPluginTargetClustersNotFoundException extends NotFoundException {
    public TransitionPluginTargetClustersNotFoundException() {
        super("Transition plugin target clusters not found!!");
    }
}

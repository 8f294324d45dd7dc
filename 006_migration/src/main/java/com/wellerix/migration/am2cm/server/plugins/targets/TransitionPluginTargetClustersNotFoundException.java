package com.wellerix.migration.am2cm.server.plugins.targets;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * Exception signals that the transition plugin target clusters cannot be found in the database.
 */
public class TransitionPluginTargetClustersNotFoundException extends NotFoundException {

    /**
     * Uses a fixed message; the requested type or plugin ids are not included.
     */
    public TransitionPluginTargetClustersNotFoundException() {
        super("Transition plugin target clusters not found!!");
    }
}

package com.wellerix.migration.am2cm.server.plugins.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * Exception signals that the transition plugin source clusters cannot be found in the database.
 */
public class TransitionPluginSourceClustersNotFoundException extends NotFoundException {

    /**
     * Uses a fixed message; the failing type or plugin is not included.
     */
    public TransitionPluginSourceClustersNotFoundException() {
        super("Transition plugin source clusters not found!!");
    }
}

/*
 * Not-found error with a fixed message, thrown by the source cluster service when a lookup finds
 * no rows.
 */
package com.wellerix.migration.cma.core.plugins.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionPluginSourceClustersNotFoundException extends NotFoundException {
    public TransitionPluginSourceClustersNotFoundException() {
        super("Transition plugin source clusters not found!!");
    }
}

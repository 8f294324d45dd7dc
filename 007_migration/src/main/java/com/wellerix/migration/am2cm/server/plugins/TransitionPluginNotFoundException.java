/*
 * Signals that a transition plugin could not be found, as a NotFoundException. Its message names
 * the key the caller searched by: a plugin id, a transition id, a transition type, or none.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionPluginNotFoundException extends NotFoundException {

    public TransitionPluginNotFoundException() {
        super("Transition plugin not found!!");
    }

    public TransitionPluginNotFoundException(String pluginId) {
        super(String.format("Transition plugin (id: %s) not found!", pluginId));
    }

    public TransitionPluginNotFoundException(Long transitionId) {
        // A null transitionId is printed as "null" by %d, not rejected.
        super(String.format("Transition plugin not found for transition %d!", transitionId));
    }

    public TransitionPluginNotFoundException(TransitionTypes transitionTypeId) {
        // %s prints the enum's toString value.
        super(String.format("Transition plugin not found for transitionType %s !", transitionTypeId));
    }
}

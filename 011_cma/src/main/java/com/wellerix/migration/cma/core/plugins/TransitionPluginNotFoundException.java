/*
 * Not-found exception for transition plugins, with one constructor per lookup key: none, a plugin
 * id, a transition id or a transition type. Each keyed constructor formats its key into the
 * message.
 */
package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionPluginNotFoundException extends NotFoundException {

    /**
     * PluginDetailsProviderImpl uses this constructor by method reference when no plugin package
     * matches a class name.
     */
    public TransitionPluginNotFoundException() {
        super("Transition plugin not found!!");
    }

    public TransitionPluginNotFoundException(String pluginId) {
        super("Transition plugin (id: %s) not found!".formatted(pluginId));
    }

    public TransitionPluginNotFoundException(Long transitionId) {
        super("Transition plugin not found for transition %d!".formatted(transitionId));
    }

    public TransitionPluginNotFoundException(TransitionTypes transitionTypeId) {
        super("Transition plugin not found for transitionType %s !".formatted(transitionTypeId));
    }
}

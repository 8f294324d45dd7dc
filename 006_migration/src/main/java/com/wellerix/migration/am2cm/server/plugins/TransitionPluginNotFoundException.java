/*
 * Signals that a transition plugin could not be found. The four constructors differ only in what
 * the lookup was keyed by: nothing, a plugin id, a transition id or a transition type, and each
 * puts that key in the message.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionPluginNotFoundException extends NotFoundException
{

    public TransitionPluginNotFoundException()
    {
        super("Transition plugin not found!!");
    }

    public TransitionPluginNotFoundException(String pluginId)
    {
        super(String.format("Transition plugin (id: %s) not found!", pluginId));
    }

    public TransitionPluginNotFoundException(Long transitionId)
    {
        super(String.format("Transition plugin not found for transition %d!", transitionId));
    }

    public TransitionPluginNotFoundException(TransitionTypes transitionTypeId)
    {
        super(String.format("Transition plugin not found for transitionType %s !", transitionTypeId));
    }
}

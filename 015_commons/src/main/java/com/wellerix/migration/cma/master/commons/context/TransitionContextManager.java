/*
 * Declares a context manager that is fed transition-related values through one overloaded
 * updateTransitionContext method, taking an id, a transition, a transition type or types, a
 * plugin, an agent channel uid or one of two context events, and exposes the current PluginId.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;

/**
 * Transition context manager interface.
 */
public interface TransitionContextManager extends ContextManager {

    void updateTransitionContext(Long transitionId);

    void updateTransitionContext(Transition transition);

    void updateTransitionContext(TransitionType transitionType);

    void updateTransitionContext(TransitionTypes transitionTypes);

    void updateTransitionContext(TransitionPlugin plugin);

    /**
     * A String argument resolves to this overload rather than the Long one; a bare null argument
     * would not compile, since several reference overloads match.
     */
    void updateTransitionContext(String agentChannelUid);

    PluginId getPluginId();

    void updateTransitionContext(SetTransitionTypeIdContextEvent event);

    void updateTransitionContext(SetTransitionAdditionalParamContextEvent event);

}

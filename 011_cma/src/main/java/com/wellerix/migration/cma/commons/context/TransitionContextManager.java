/*
 * Contract for filling the transition part of the context. The transition can be chosen by id, by
 * name or by target server id, or set from a Transition, TransitionType, TransitionTypes or
 * TransitionPlugin, or from either of two context events. Unlike the source and target managers,
 * it also exposes a read, getPluginId.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.PluginId;

public interface TransitionContextManager extends ContextManager {

    void updateTransitionContext(Long transitionId);
    void updateTransitionContext(Transition transition);
    void updateTransitionContext(TransitionType transitionType);
    void updateTransitionContext(TransitionTypes transitionTypes);
    void updateTransitionContext(TransitionPlugin transitionPlugin);
    void updateTransitionContext(String transitionName);
    /**
     * Chooses the transition context by a target server id rather than by the transition's own id
     * or name.
     */
    void updateTransitionContextByTargetServerId(Long targetServerId);
    /**
     * The only method across the three context managers that returns a value; it returns a
     * PluginId.
     */
    PluginId getPluginId();
    void updateTransitionContext(SetTransitionTypeIdContextEvent event);
    void updateTransitionContext(SetTransitionAdditionalParamContextEvent event);

}

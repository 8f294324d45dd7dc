package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.PluginId;

/**
 * Keeps the current transition context. The overloads let callers set it from whichever key they
 * hold: an id, an entity, a type, a plugin, a name or a target server id.
 */
public interface TransitionContextManager {

    /**
     * Updates the transition context by transition id
     * @param transitionId the transition id
     */
    void updateTransitionContext(Long transitionId);


    /**
     * Updates the transition context by transition entity
     * @param transitionEntity the transition entity
     */
    void updateTransitionContext(Transition transitionEntity);

    /**
     * Updates the transition context by the transition type entity
     * @param transitionTypeEntity the transition type entity
     */
    void updateTransitionContext(TransitionType transitionTypeEntity);


    /**
     * Updates the transition context by the transition type
     * @param transitionType the transition type enumeration value
     */
    void updateTransitionContext(TransitionTypes transitionType);

    /**
     * Updates the transition context by the transition plugin
     * @param transitionPlugin the transition plugin entity
     */
    void updateTransitionContext(TransitionPlugin transitionPlugin);


    /**
     * Updates the transition context by the transition name
     * @param transitionName the transition name
     */
    void updateTransitionContext(String transitionName);


    /**
     * Fills the transition context by the target server id
     * @param targetServerId the target server
     */
    void updateTransitionContextByTargetServerId(Long targetServerId);


    /**
     * Returns the plugin id from the current transition context
     * @return the plugin id
     */
    PluginId getPluginId();
}

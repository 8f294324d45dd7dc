/*
 * Spring application event whose transitionTypeId field holds a TransitionTypes value, the same
 * type that TransitionContextManager.updateTransitionContext(TransitionTypes) takes.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetTransitionTypeIdContextEvent extends ApplicationEvent {

    private final TransitionTypes transitionTypeId;

    @Builder
    public SetTransitionTypeIdContextEvent(Object source, TransitionTypes transitionTypeId) {
        // A null source makes EventObject throw IllegalArgumentException.
        super(source);
        this.transitionTypeId = transitionTypeId;
    }
}

/*
 * Spring application event that carries a TransitionAdditionalParam; its type matches the
 * TransitionContextManager.updateTransitionContext overload that takes this event.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetTransitionAdditionalParamContextEvent extends ApplicationEvent {

    private final TransitionAdditionalParam transitionAdditionalParam;

    @Builder
    public SetTransitionAdditionalParamContextEvent(Object source, TransitionAdditionalParam transitionAdditionalParam) {
        // The source passed here must be non-null, because EventObject throws
        // IllegalArgumentException otherwise.
        super(source);
        this.transitionAdditionalParam = transitionAdditionalParam;
    }
}

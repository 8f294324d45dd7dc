/*
 * Immutable id, name and state of a step, which can also be built through Lombok's builder.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;

import lombok.Builder;

@Builder
public record CurrentStepView(Long id, String name, TransitionStepState state) {

    /**
     * The name-only form uses id 0 and state NONE.
     */
    public CurrentStepView(String name) {
        this(0L, name, TransitionStepState.NONE);
    }
}

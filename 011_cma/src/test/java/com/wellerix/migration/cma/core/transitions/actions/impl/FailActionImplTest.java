/*
 * Checks that FailActionImpl, given no step id, marks the in-progress step of transition 7 as
 * FAILED and runs the post-failure server actions for that step. The step list and step lookup
 * come from a stubbed TransitionStepService.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.List;

import org.junit.jupiter.api.Test;

class FailActionImplTest {

    @Test
    void failsTheStepInProgressWhenNoStepIsNamed() {
        // The group (id 1) and its child (id 2) are both IN_PROGRESS. Step 2 is the one expected
        // to fail, so with no step named the action picks the child over its parent.
        TransitionStep group = TransitionStep.builder().id(1L).state(TransitionStepState.IN_PROGRESS).build();
        TransitionStep step = TransitionStep.builder().id(2L).parentStepId(1L).parentStep(group)
                .state(TransitionStepState.IN_PROGRESS).build();
        TransitionStepService steps = mock(TransitionStepService.class);
        when(steps.getTransitionSteps(7L)).thenReturn(List.of(group, step));
        // Only step 2 is stubbed for direct lookup by transition id and step id.
        when(steps.getTransitionStep(7L, 2L)).thenReturn(step);

        // Transition 7 is given a null step id. The state service is a plain mock whose calls are
        // not checked.
        new FailActionImpl(steps, mock(TransitionStateService.class)).performAction(7L, null);

        assertThat(step.getState()).isEqualTo(TransitionStepState.FAILED);
        // verify requires one call to performPostFailedServerActions for transition 7 and step 2.
        verify(steps).performPostFailedServerActions(7L, 2L);
    }
}

/*
 * Marks a step and its whole subtree COMPLETED after the step's post-server actions have run, and
 * raises COMPLETED to ancestors only while every sibling on the way up is already COMPLETED. It
 * reuses the shared flow with publishing off and a null expected state, so a step in any state
 * except NONE is accepted. Afterwards it recomputes the transition's percent and publishes once.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.wellerix.migration.cma.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CompleteActionImpl extends BaseAction {

    private final TransitionService transitionService;

    protected CompleteActionImpl(TransitionStepService transitionStepService,
                                 TransitionService transitionService,
                                 TransitionStateService transitionStateService) {
        // A null current state turns off the base state check; in the base child walk it only
        // matches children whose state is null.
        super(transitionStepService, TransitionActionType.COMPLETE, null, TransitionStepState.COMPLETED, transitionStateService);
        this.transitionService = transitionService;
    }

    @Override
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        // Completing needs an explicit step id; there is no search for one.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }
        TransitionStep currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // Post-server actions run before any state is changed, so if they throw, no state is
        // touched here.
        getTransitionStepService().performPostServerActions(transitionId, transitionStepId);
        // Publishing is off in the shared flow so the state is published only once, after the
        // percent update below.
        List<TransitionStep> modifiedSteps = super.performAction(transitionId, transitionStepId, false);
        // Uses the private two-argument overload, which sets every descendant to COMPLETED
        // whatever its state and lists only those it changed.
        List<TransitionStep> modifiedChildSteps = updateChildStepStates(currentStep, getNewStepState());
        transitionService.updatePercent(transitionId);
        publishCurrentState();
        return Stream.concat(modifiedSteps.stream(), modifiedChildSteps.stream()).collect(Collectors.toList());
    }

    /**
     * Nothing extra: the post-server actions already ran before the shared flow.
     */
    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // do nothing
    }

    @Override
    protected List<TransitionStep> updateParentStepStates(TransitionStep transitionStep, TransitionStepState newState) {
        // Any other target state keeps the base behaviour of setting every ancestor.
        if (newState != TransitionStepState.COMPLETED) {
            return super.updateParentStepStates(transitionStep, newState);
        }
        // for complete action set parent steps as complete only if all child steps are complete
        List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
        TransitionStep currentStep = transitionStep;
        while (currentStep.getParentStepId() != null) {
            TransitionStep parentStep = currentStep.getParentStep();
            // The step coming up from below is left out by id, and all the other children must
            // already be in newState. Example: parent P with children X and Y; completing X while
            // Y is IN_PROGRESS stops at once and leaves P as it is. With Y COMPLETED, P becomes
            // COMPLETED and the check repeats one level up.
            Long currentStepId = currentStep.getId();
            // all child should be finished
            boolean allInNewState = parentStep.getSteps()
                    .stream()
                    .filter(step -> !Objects.equals(step.getId(), currentStepId))
                    .allMatch(step -> step.getState() == newState);
            // if there are not completed steps, stop propagating new state to upper parents
            if (!allInNewState) {
                // Stopping here also leaves every higher ancestor unchanged.
                break;
            }
            if (parentStep.getState() != newState) {
                parentStep.setState(newState);
                modifiedTransitionSteps.add(parentStep);
            }
            currentStep = parentStep;
        }
        return modifiedTransitionSteps;
    }

    private List<TransitionStep> updateChildStepStates(TransitionStep currentStep, TransitionStepState newState) {
        if (CollectionUtils.isEmpty(currentStep.getSteps())) {
            return Collections.emptyList();
        }
        List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
        for (TransitionStep childStep : currentStep.getSteps()) {
            if (childStep.getState() != newState) {
                childStep.setState(newState);
                modifiedTransitionSteps.add(childStep);
            }
            modifiedTransitionSteps.addAll(updateChildStepStates(childStep, newState));
        }
        return modifiedTransitionSteps;
    }
}

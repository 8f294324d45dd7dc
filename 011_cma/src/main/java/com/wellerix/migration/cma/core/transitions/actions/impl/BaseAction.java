/*
 * Runs the shared flow for step actions on a transition: pick a step, check it is in the expected
 * state, move it, its ancestors and its matching descendants to the new state, run the subclass
 * job, and return the steps that changed. Subclasses set the action type and both states through
 * the constructor and supply performActionJob. The flow calls updateParentStepStates by dynamic
 * dispatch, so an override changes how the new state spreads upward. States are set on the step
 * objects themselves, and the current state is published through TransitionStateService around the
 * job.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;
import com.wellerix.migration.cma.core.transitions.actions.Action;
import com.wellerix.migration.cma.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Data
public abstract class BaseAction implements Action {

    private final TransitionActionType action;

    /**
     * Expected state before the action; null turns off the state check, and when no step id is
     * given it is also the state searched for.
     */
    private final TransitionStepState currentStepState;

    private final TransitionStepState newStepState;

    private final TransitionStepService transitionStepService;

    private final TransitionStateService transitionStateService;

    protected BaseAction(TransitionStepService transitionStepService, TransitionActionType action,
                         TransitionStepState currentStepState, TransitionStepState newStepState,
                         TransitionStateService transitionStateService) {
        this.transitionStepService = transitionStepService;
        this.action = action;
        this.currentStepState = currentStepState;
        this.newStepState = newStepState;
        this.transitionStateService = transitionStateService;
    }

    /**
     * Skip and fail step exceptions do not mark the transaction for rollback; this public entry
     * always publishes.
     */
    @Override
    @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        return performAction(transitionId, transitionStepId, true);
    }

    /**
     * Returns changed ancestors nearest first, then the step itself, then changed descendants
     * depth-first. Passing false for isPublishCurrentState leaves publishing to the caller.
     */
    protected List<TransitionStep> performAction(Long transitionId, Long transitionStepId, boolean isPublishCurrentState) {
        TransitionStep currentStep;
        // Without an id, the first step that has a parent and is in currentStepState is taken, in
        // the order the service returns them; if none matches, the action is illegal.
        if (transitionStepId == null) {
            currentStep = transitionStepService.getTransitionSteps(transitionId)
                    .stream()
                    // find the first non-root step in the specified current state
                    .filter(transitionStep -> transitionStep.getParentStepId() != null &&
                            transitionStep.getState() == currentStepState)
                    .findFirst()
                    .orElseThrow(() -> new IllegalTransitionActionException(transitionId, action, currentStepState));
        } else {
            currentStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        }
        // check if action is applicable (i.e. able to change state)
        if (currentStepState != null && currentStep.getState() != currentStepState) {
            // Only an explicitly given step can fail here, because a step found by search already
            // matches currentStepState.
            throw new IllegalTransitionActionException(transitionStepId, currentStep.getState(), action);
        }
        // generic action do the following:
        // 1. set 'newState' for current step
        currentStep.setState(newStepState);
        // 2. set 'newState' for all parent steps
        // of cause some of parent can be with 'currentState',
        // but others may be in a different state, so we cannot just set 'nextState' for all parents
        List<TransitionStep> modifiedParentSteps = updateParentStepStates(currentStep, newStepState);
        // 3. set 'newState' for child steps
        // of cause we should take care of already 'COMPLETED' steps,
        // but in usual flow child steps will be in 'currentState' only
        List<TransitionStep> modifiedChildSteps = updateChildStepStates(currentStep, currentStepState, newStepState);
        // action job specific logic
        if (isPublishCurrentState) {
            // With publishing on, the changed states go out before the job starts and again after
            // it returns.
            publishCurrentState();
        }
        // The job gets transitionStepId as passed, which is null when the step was found by
        // search.
        performActionJob(transitionId, transitionStepId);
        if (isPublishCurrentState) {
            publishCurrentState();
        }
        // return changes
        return Stream.concat(Stream.concat(modifiedParentSteps.stream(), Stream.of(currentStep)), modifiedChildSteps.stream())
                .collect(Collectors.toList());
    }

    /**
     * Walks up via getParentStep until it reaches a step without a parent id, setting every
     * ancestor to newState and listing only those that changed, nearest first. Example: C under B
     * under root A, with B already IN_PROGRESS and A READY_TO_GO; moving C to IN_PROGRESS returns
     * [A].
     */
    protected List<TransitionStep> updateParentStepStates(TransitionStep transitionStep, TransitionStepState newState) {
        List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
        TransitionStep currentStep = transitionStep;
        while (currentStep.getParentStepId() != null) {
            TransitionStep parentStep = currentStep.getParentStep();
            if (parentStep.getState() != newState) {
                parentStep.setState(newState);
                modifiedTransitionSteps.add(parentStep);
            }
            currentStep = parentStep;
        }
        return modifiedTransitionSteps;
    }

    /**
     * Depth-first over all descendants: a child switches only if it is in currentState, but its
     * own children are visited either way. A missing or empty child list ends a branch.
     */
    protected List<TransitionStep> updateChildStepStates(TransitionStep currentStep, TransitionStepState currentState, TransitionStepState newState) {
        if (CollectionUtils.isEmpty(currentStep.getSteps())) {
            return Collections.emptyList();
        }
        List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
        for (TransitionStep childStep : currentStep.getSteps()) {
            if (childStep.getState() == currentState) {
                childStep.setState(newState);
                modifiedTransitionSteps.add(childStep);
            }
            modifiedTransitionSteps.addAll(updateChildStepStates(childStep, currentState, newState));
        }
        return modifiedTransitionSteps;
    }

    /**
     * Action-specific work, run after the states are set; the step id may be null.
     */
    protected abstract void performActionJob(Long transitionId, Long transitionStepId);

    protected void publishCurrentState() {
        transitionStateService.publishCurrentState();
    }
}

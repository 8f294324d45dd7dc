/*
 * Completes a transition step. It runs the step's post server actions, applies the base state
 * change to COMPLETED with publishing turned off, forces every descendant to COMPLETED,
 * recalculates the transition's percentage and publishes the state once. Ancestors are completed
 * going upward only while all their other children are already completed. The empty job means no
 * extra local work runs, and COMPLETE is never among the actions sent to an agent.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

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
                                 TransitionStateService transitionStateService,
                                 ClusterCommandExecutionService clusterCommandExecutionService,
                                 TransitionCommandExecutionService transitionCommandExecutionService) {
        // A null required state lets completion proceed from any state; NONE is the one state
        // performAction rejects itself.
        super(transitionStepService, ExecutionActionType.COMPLETE, null, TransitionStepState.COMPLETED, transitionStateService,
                clusterCommandExecutionService, transitionCommandExecutionService);
        this.transitionService = transitionService;
    }

    @Override
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        // An explicit step id is required; unlike the base, this action does not search for a
        // step.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }

        var currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        // This check comes before the post server actions, so those actions never run for a NONE
        // step.
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // run the post server actions of the step
        getTransitionStepService().performPostServerActions(transitionId, transitionStepId);
        // base action completion: update the state of the task to completed
        var modifiedSteps = super.performAction(transitionId, transitionStepId, false);

        // set childs completed
        var modifiedChildSteps = updateChildStepStates(currentStep, getNewStepState());

        transitionService.updatePercent(transitionId);

        // Published once here, because the base call ran with publishing off. The published state
        // therefore includes the forced child completions and the new percentage.
        publishCurrentState();

        // The second part comes from the pass that moves every descendant to COMPLETED. The base
        // pass before it only moved children whose state equals the null required state.
        return Stream.concat(modifiedSteps.stream(), modifiedChildSteps.stream()).collect(Collectors.toList());
    }

    @Override
    protected List<TransitionStep> updateParentStepStates(TransitionStep transitionStep, TransitionStepState newState) {
        // Only COMPLETED uses the sibling rule; any other state falls back to setting every
        // ancestor.
        if (newState == TransitionStepState.COMPLETED) {
            // set parent states to completed depending on whether all it's inner steps are completed
            List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();

            var currentStep = transitionStep;
            TransitionStep parentStep;
            while (currentStep.getParentStepId() != null) {
                parentStep = currentStep.getParentStep();
                var currentStepId = currentStep.getId();
                // Siblings are compared by id, leaving out the step just completed, whose own
                // stored state is not checked. Example: completing B2 under A while sibling B1 is
                // COMPLETED completes A and moves on to A's parent. If B1 is IN_PROGRESS, A is
                // left unchanged and the walk stops.
                var allInNewState = parentStep.getSteps().stream()
                        .filter(step -> !Objects.equals(step.getId(), currentStepId))
                        .allMatch(step -> step.getState() == newState);
                if (!allInNewState) {
                    return modifiedTransitionSteps;
                } else {
                    if (parentStep.getState() != newState) {
                        parentStep.setState(newState);
                        modifiedTransitionSteps.add(parentStep);
                    }
                }
                currentStep = parentStep;
            }
            return modifiedTransitionSteps;
        }
        return super.updateParentStepStates(transitionStep, newState);
    }

    /**
     * Unlike the base version, this ignores each child's current state. It returns every
     * descendant that was not already in newState, depth first.
     */
    private List<TransitionStep> updateChildStepStates(TransitionStep currentStep, TransitionStepState newState) {
        // set all child states to the new state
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


    /**
     * Empty because the completion work happens in performAction, before and after the base call.
     */
    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {

    }
}

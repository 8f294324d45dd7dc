/*
 * Moves one transition step from a required state to a new state. It then carries that state up to
 * the step's ancestors and down to matching descendants, publishes the transition state, and
 * dispatches the action either to an agent or to the subclass job. Subclasses fix the action type
 * and both states through the constructor and supply performActionJob. They may also override the
 * public entry or the parent propagation, which the base calls virtually. The result lists the
 * changed ancestors, then the step itself, then the changed descendants.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.domain.ExecutorLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.master.commons.transitions.steps.SkipTransitionStepException;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.actions.Action;
import com.wellerix.migration.cma.master.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Lombok generates a constructor that takes the fields in declaration order, which is the argument
 * order the subclasses pass to super. It also generates getters such as getAction and
 * getCurrentStepState, which the subclasses read.
 */
@AllArgsConstructor
@Data
public abstract class BaseAction implements Action {
    protected final TransitionStepService transitionStepService;
    private final ExecutionActionType action;
    /**
     * The state a step must be in for the action to apply; null turns off the state check in
     * performAction.
     */
    private final TransitionStepState currentStepState;
    private final TransitionStepState newStepState;
    private final TransitionStateService transitionStateService;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final TransitionCommandExecutionService transitionCommandExecutionService;

    /**
     * When either of these two step exceptions propagates, the transaction is not rolled back, so
     * state changes made before it are still committed.
     */
    @Override
    @Transactional(noRollbackFor = {
            SkipTransitionStepException.class,
            FailTransitionStepException.class
    })
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        // The public entry always publishes. The three-argument overload lets a subclass turn
        // publishing off and publish once itself.
        return performAction(transitionId, transitionStepId, true);
    }

    protected List<TransitionStep> performAction(Long transitionId, Long transitionStepId, boolean isPublishCurrentState) {
        // if no transition step id specified search for available tasks.
        TransitionStep currentStep;
        // Without an id, the first non-root step (one with a parent) already in currentStepState
        // is chosen, in the order getTransitionSteps returns the steps. If none matches, the
        // action is rejected.
        if (transitionStepId == null) {
            currentStep = transitionStepService.getTransitionSteps(transitionId).stream()
                    .filter(transitionStep -> transitionStep.getParentStepId() != null && transitionStep.getState() == currentStepState)
                    .findFirst()
                    .orElseThrow(() -> new IllegalTransitionActionException(transitionId, action, currentStepState));

        } else {
            currentStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        }
        // allowed states check
        if (currentStepState != null && currentStep.getState() != currentStepState) {
            // Not reached when currentStepState is null, so in that case any current state is
            // accepted.
            throw new IllegalTransitionActionException(transitionStepId, currentStep.getState(), action);
        }
        currentStep.setState(newStepState);


        //update parent state
        var modifiedParentSteps = updateParentStepStates(currentStep, newStepState);
        //update child state
        var modifiedChildSteps = updateChildStepStates(currentStep, currentStepState, newStepState);
        // publish current states
        if (isPublishCurrentState) {
            // Published before dispatch so the new states are visible while the job or agent
            // command runs, and published again once dispatch returns.
            publishCurrentState();
        }

        // send action to the proper location
        if (InstanceUtils.isMasterInstance()) {
            // on master instance, if action location is on source or target, send request to agent for corresponding cluster.
            if ((action == ExecutionActionType.START || action == ExecutionActionType.STOP || action == ExecutionActionType.RESTART)
                    && (currentStep.getExecuteOn() == ExecutorLocationType.SOURCE || currentStep.getExecuteOn() == ExecutorLocationType.TARGET)
            ) {
                // A step marked SOURCE runs against the transition's source cluster, and one
                // marked TARGET against its target cluster.
                var managedCluster = currentStep.getExecuteOn() == ExecutorLocationType.SOURCE ? currentStep.getTransition().getSource() : currentStep.getTransition().getTarget();
                // STOP stays STOP, while both START and RESTART become START. On this path
                // performActionJob is not called.
                var commandAction = action == ExecutionActionType.STOP ? ClusterCommandAction.STOP : ClusterCommandAction.START;
                // send action to the agent
                sendCommandToAgent(currentStep, managedCluster, commandAction);
            } else {
                // otherwise the master executes the action itself.
                performActionJob(transitionId, transitionStepId);
            }
        } else if (InstanceUtils.isAgentInstance()) {
            // actions cannot be performed on an agent instance.
            throw new IllegalTransitionActionException("Action '%s' cannot be performed on an agent instance for transition step with id: %d".formatted(action, transitionStepId));
        } else {
            // start job on any other instance.
            performActionJob(transitionId, transitionStepId);
        }
        if (isPublishCurrentState) {
            publishCurrentState();
        }
        // Example: a leaf whose parent B and grandparent A both changed state yields [B, A, leaf]
        // followed by any changed descendants.
        return Stream.concat(Stream.concat(modifiedParentSteps.stream(), Stream.of(currentStep)), modifiedChildSteps.stream()).collect(Collectors.toList());
    }

    // delegate action to agent so that it can prepare and execute the command required for step execution.
    private void sendCommandToAgent(TransitionStep transitionStep, ManagedCluster managedCluster, ClusterCommandAction commandAction) {
        // Starts a cluster command execution for the managed cluster with the step's command type
        // and ids, then points each of the step's commands at that execution.
        var clusterCommandExecution = clusterCommandExecutionService.startClusterCommandExecution(ClusterCommandExecRequest.builder()
                .managedClusterId(managedCluster.getManagedClusterId())
                .commandTypeId(transitionStep.getCommandTypeId())
                .transitionId(transitionStep.getTransitionId())
                .transitionStepId(transitionStep.getId())
                .commandAction(commandAction)
                .build());

        transitionStep.getCommands().forEach(command -> {
            var lastTransitionCommandExecution = command.getLastTransitionCommandExecution();
            // A command without a last-execution record gets a new one holding only the execution
            // id. An existing record gets both the id and the execution object.
            if (lastTransitionCommandExecution == null) {
                lastTransitionCommandExecution = LastTransitionCommandExecution.builder()
                        .lastClusterCommandExecutionId(clusterCommandExecution.getId())
                        .build();
                command.setLastTransitionCommandExecution(lastTransitionCommandExecution);
            } else {
                lastTransitionCommandExecution.setLastClusterCommandExecutionId(clusterCommandExecution.getId());
                lastTransitionCommandExecution.setClusterCommandExecution(clusterCommandExecution);
            }
        });
    }

    /**
     * Sets every ancestor up to the root to newState and returns only those whose state actually
     * changed, nearest parent first. For example, failing a step under B under A when A is already
     * FAILED returns [B].
     */
    protected List<TransitionStep> updateParentStepStates(TransitionStep transitionStep, TransitionStepState newState) {
        // set all parent states to the new state
        List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
        var currentStep = transitionStep;
        TransitionStep parentStep;
        while (currentStep.getParentStepId() != null) {
            parentStep = currentStep.getParentStep();
            if (parentStep.getState() != newState) {
                parentStep.setState(newState);
                modifiedTransitionSteps.add(parentStep);
            }
            currentStep = parentStep;
        }
        return modifiedTransitionSteps;
    }

    /**
     * Walks all descendants depth first and moves only those currently in currentState. Recursion
     * continues below a child even when that child is not moved. So for a restart, a COMPLETED
     * child stays COMPLETED while its FAILED grandchildren become IN_PROGRESS. An empty or null
     * step list ends the recursion.
     */
    protected List<TransitionStep> updateChildStepStates(final TransitionStep currentStep, final TransitionStepState currentState, final TransitionStepState newState) {
        // move child steps that are in the current state to the new state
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
     * Hook for the action's own work. It runs on non-agent instances unless the step was sent to
     * an agent, and it receives transitionStepId exactly as it was passed to performAction.
     */
    protected abstract void performActionJob(Long transitionId, Long transitionStepId);

    /**
     * Protected so that subclasses which turn off publishing in the base flow can publish once at
     * the end.
     */
    protected void publishCurrentState() {
        this.transitionStateService.publishCurrentState();
    }
}

package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.transitions.actions.Action;
import com.wellerix.migration.am2cm.server.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.transitions.steps.FailTransitionStepException;
import com.wellerix.migration.cma.commons.transitions.steps.SkipTransitionStepException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Parent class for all transition steps based actions.
 */
@Data
public abstract class BaseAction implements Action {
  /**
   * currentStepState is the state a step must be in for this action, and null accepts any state.
   * newStepState is the state the step and its matching relatives are moved to.
   */
  private final TransitionActionType action;
  private final TransitionStepState currentStepState;
  private final TransitionStepState newStepState;
  private final TransitionStepService transitionStepService;
  private final TransitionStateService transitionStateService;

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param action                 {@link TransitionActionType}
   * @param currentStepState       Current transition step state.
   * @param newStepState           New transition step state.
   * @param transitionStateService TransitionStateService interface.
   */
  protected BaseAction(final TransitionStepService transitionStepService,
                       final TransitionActionType action,
                       final TransitionStepState currentStepState,
                       final TransitionStepState newStepState,
                       final TransitionStateService transitionStateService) {
    this.transitionStepService = transitionStepService;
    this.action = action;
    this.currentStepState = currentStepState;
    this.newStepState = newStepState;
    this.transitionStateService = transitionStateService;
  }

  /**
   * Skip and fail exceptions thrown inside the action do not roll back the transaction, so state
   * changes made before them are kept. This entry point always publishes the resulting state.
   */
  @Override
  @Transactional(noRollbackFor = {SkipTransitionStepException.class, FailTransitionStepException.class})
  public List<TransitionStep> performAction(final Long transitionId, final Long transitionStepId) {
    return performAction(transitionId, transitionStepId, true);
  }

  /**
   * Based on this action values performs the operation on the specified transition id:
   * 1. find the mapped transition step.
   * 2. If transitionStepId is specified > performs action on it.
   * 3. If null > find the first transition step that has a parent step and whose state is
   * the one specified in the currentState and performs action on it.
   * <p>
   * After the action, changes the states of the related transition steps
   * ( both upstream and downstream ).
   *
   * @param transitionId          {@link Transition} id.
   * @param transitionStepId      {@link TransitionStep} id.
   * @param isPublishCurrentState Whether the current state has to be published.
   * @return List of updated transition steps.
   */
  protected List<TransitionStep> performAction(final Long transitionId, final Long transitionStepId,
                                               final boolean isPublishCurrentState) {

    // get and validate transition step id.
    TransitionStep currentStep;
    // Without a step id, the first step that has a parent and is in currentStepState is used. Root
    // steps are never picked here, and the call throws if no step matches.
    if (transitionStepId == null) {
      currentStep = transitionStepService.getTransitionSteps(transitionId).stream()
        .filter(transitionStep -> transitionStep.getParentStepId() != null
          && transitionStep.getState() == currentStepState)
        .findFirst()
        .orElseThrow(() -> new IllegalTransitionActionException(transitionId, action, currentStepState));
    } else {
      // With an explicit id, any step of the transition can be targeted, root steps included.
      currentStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
    }

    // The state check is skipped when currentStepState is null. The job below runs before any
    // state is set, so a job that throws leaves every step unchanged.
    if (currentStepState != null && currentStep.getState() != currentStepState) {
      throw new IllegalTransitionActionException(transitionStepId, currentStep.getState(), action);
    }

    // perform the job associated with that action ( add quartz job for service based actions )
    performActionJob(transitionId, currentStep.getId());

    // update current step
    currentStep.setState(newStepState);

    // update the parent steps and the child steps whose state kept the same as the current one.
    final List<TransitionStep> modifiedParentSteps = updateParentStepStates(currentStep, newStepState);
    // Children are only moved if they were in the same old state as the current step. The result
    // lists parents first, then the current step, then the children.
    final List<TransitionStep> modifiedChildSteps = updateChildStepStates(currentStep, currentStepState, newStepState);


    // Subclasses pass false so they can make further updates and publish only once at the end.
    if (isPublishCurrentState) {
      publishCurrentState();
    }

    // return all modified (child and parent steps)
    return Stream.concat(Stream.concat(modifiedParentSteps.stream(), Stream.of(currentStep)),
      modifiedChildSteps.stream()).collect(Collectors.toList());

  }

  /**
   * Updates the state of all ancestors of the current step to newState.
   *
   * @param transitionStep Current transition step.
   * @param newState       The state to set.
   * @return List of modified transition steps.
   */
  protected List<TransitionStep> updateParentStepStates(final TransitionStep transitionStep,
                                                        final TransitionStepState newState) {
    // Base rule: every ancestor up to the root takes newState, whatever the states of its other
    // children.
    final List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();

    TransitionStep currentStep = transitionStep;
    // Relies on getParentStep returning a step whenever getParentStepId is set.
    while (currentStep.getParentStepId() != null) {

      // get parent ( it will return from memory )
      final TransitionStep parentStep = currentStep.getParentStep();

      // if parent state is different than the child one > we need to update it.
      if (parentStep.getState() != newState) {

        // update parent state.
        parentStep.setState(newState);
        // Only ancestors whose state actually changed are reported back.
        modifiedTransitionSteps.add(parentStep);
      }

      // get father's father
      currentStep = parentStep;

    }
    return modifiedTransitionSteps;
  }

  /**
   * Executes the associated job for that action.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   */
  protected abstract void performActionJob(final Long transitionId, final Long transitionStepId);

  /**
   * Publishes current state to caller side.
   */
  protected void publishCurrentState() {
    transitionStateService.publishCurrentState();
  }

  /**
   * Recursively updates all children steps of the current step that are in currentState to newState.
   *
   * @param currentStep Current transition step.
   * @param currentState  The state to check.
   * @param newState The state to set.
   * @return List of modified transition steps.
   */
  protected List<TransitionStep> updateChildStepStates(final TransitionStep currentStep, final TransitionStepState currentState,
                                                       final TransitionStepState newState) {
    // if no child steps are found, then nothing to do
    if (CollectionUtils.isEmpty(currentStep.getSteps())) {
      // A leaf step ends the recursion.
      return Collections.emptyList();
    }

    // set all tasks/modules children steps that are in currentState to the new state
    final List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
    // Depth-first walk. It descends even into children that did not match, so a grandchild in
    // currentState under a child in another state is still updated.
    for (final TransitionStep childStep : currentStep.getSteps()) {


      // if child step state is the one we need to update > then update it
      if (childStep.getState() == currentState) {
        childStep.setState(newState);
        modifiedTransitionSteps.add(childStep);
      }

      // examine if child step needs modifications on underlying steps.
      modifiedTransitionSteps.addAll(updateChildStepStates(childStep, currentState, newState));
    }
    return modifiedTransitionSteps;
  }
}

package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Performs COMPLETE action over a given transitionId.
 */
@Component
public class CompleteActionImpl extends BaseAction {

  private final TransitionService transitionService;

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param transitionService      TransitionService interface.
   * @param transitionStateService TransitionStateService interface.
   */
  protected CompleteActionImpl(final TransitionStepService transitionStepService,
                               final TransitionService transitionService,
                               final TransitionStateService transitionStateService) {
    // A null current state turns off the base precondition, so a step in any state can be
    // completed. The NONE state is rejected separately in performAction.
    super(transitionStepService, TransitionActionType.COMPLETE, null, TransitionStepState.COMPLETED, transitionStateService);
    this.transitionService = transitionService;
  }

  /**
   * Complete action overrides the regular performAction: it runs the post server actions,
   * completes the step and all of its children and updates the transition percent.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   * @return List of modified transition steps.
   */
  @Override
  public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {

    // complete action must be performed on task level ( transitionStepId must be specified )
    if (transitionStepId == null) {
      // Completion always needs an explicit step. The base fallback of picking the first matching
      // step does not apply here.
      throw new IllegalTransitionActionException(transitionId, getAction());
    }

    // The step is loaded first so that a NONE step is rejected before any post server actions run.
    final TransitionStep currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
    if (currentStep.getState() == TransitionStepState.NONE) {
      throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
    }

    // Post server actions run before any state changes. If they throw, no step is updated.
    getTransitionStepService().performPostServerActions(transitionId, transitionStepId);

    // Because currentStepState is null, the base pass only completes children whose state is null.
    // The private overload below then completes all the others. Publishing is deferred until after
    // the percent update.
    List<TransitionStep> modifiedSteps = super.performAction(transitionId, transitionStepId, false);

    // set all children steps of the current step in completed state.
    final List<TransitionStep> modifiedChildSteps = updateChildStepStates(currentStep, getNewStepState());

    // update the transition percent.
    transitionService.updatePercent(transitionId);

    // publish current state.
    publishCurrentState();

    // No step appears twice in the result. Children completed by the base pass are already
    // COMPLETED, so the second pass skips them.
    return Stream.concat(modifiedSteps.stream(), modifiedChildSteps.stream())
      .collect(Collectors.toList());

  }

  /**
   * For COMPLETED state, updates the ancestors of the current step as long as all of
   * their other children are already in the new state. Other states use the base implementation.
   *
   * @param transitionStep Current transition step.
   * @param newState       The state to set.
   * @return List of modified transition steps.
   */
  @Override
  protected List<TransitionStep> updateParentStepStates(final TransitionStep transitionStep,
                                                        final TransitionStepState newState) {
    // states other than COMPLETED are left with base implementation.
    if (newState != TransitionStepState.COMPLETED) {
      // performAction in the base class calls this override, so for COMPLETE an ancestor only
      // completes once all of its children are complete.
      return super.updateParentStepStates(transitionStep, newState);
    }

    final List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();

    TransitionStep currentStep = transitionStep;
    while (currentStep.getParentStepId() != null) {

      // get parent ( it will return from memory )
      final TransitionStep parentStep = currentStep.getParentStep();

      // examine if any other sibling in a different state than the one we want it for that parent
      final Long currentStepId = currentStep.getId();
      // The current step is excluded by id. A parent with no other children counts as all
      // complete. Example: parent P has children A, B and C; completing C with A and B COMPLETED
      // completes P, but with B IN_PROGRESS P is left as it is.
      final boolean allInNewState = parentStep.getSteps().stream()
        .filter(step -> !Objects.equals(step.getId(), currentStepId))
        .allMatch(step -> step.getState() == newState);

      // if not all are in target state we are done. Only examine steps that their parents modifications
      // will leave them all in the same state
      if (!allInNewState) {
        // Once an ancestor cannot complete, none of the ancestors above it are touched either.
        break;
      }

      // if the parent state is different > update it.
      if (parentStep.getState() != newState) {

        // update parent state.
        parentStep.setState(newState);
        modifiedTransitionSteps.add(parentStep);
      }

      // get father's father
      currentStep = parentStep;
    }
    return modifiedTransitionSteps;
  }

  /**
   * Does nothing for the complete action.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   */
  @Override
  protected void performActionJob(final Long transitionId, final Long transitionStepId) {
    // nothing needs to be done
  }

  /**
   * Recursively updates all children steps of the current step that are not yet in newState.
   *
   * @param currentStep Current transition step.
   * @param newState    The state to set.
   * @return List of modified transition steps.
   */
  private List<TransitionStep> updateChildStepStates(final TransitionStep currentStep, final TransitionStepState newState) {
    // if no child steps are found, then nothing to do
    if (CollectionUtils.isEmpty(currentStep.getSteps())) {
      // A leaf step ends the recursion.
      return Collections.emptyList();
    }

    // set all tasks/modules children steps to the same state ( if they are not in target
    // state yet )
    final List<TransitionStep> modifiedTransitionSteps = new ArrayList<>();
    // Unlike the base variant, every descendant is forced to newState whatever its current state.
    for (final TransitionStep childStep : currentStep.getSteps()) {

      // if child step is not in target state yet > then update it
      if (childStep.getState() != newState) {
        childStep.setState(newState);
        modifiedTransitionSteps.add(childStep);
      }

      // examine if child step needs modifications on underlying steps.
      modifiedTransitionSteps.addAll(updateChildStepStates(childStep, newState));
    }
    return modifiedTransitionSteps;
  }
}

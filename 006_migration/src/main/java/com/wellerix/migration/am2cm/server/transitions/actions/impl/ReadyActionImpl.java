package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.actions.Action;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Performs READY action on a given transition id.
 */
@Component
public class ReadyActionImpl implements Action {

  /**
   * READY does not extend BaseAction. It needs no step id and no precondition state, and it sets a
   * whole path of steps at once.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ReadyActionImpl.class);

  private final TransitionService transitionService;
  private final TransitionStateService transitionStateService;

  /**
   * Class construtor.
   *
   * @param transitionService      TransitionService interface.
   * @param transitionStateService TransitionStateService interface.
   */
  protected ReadyActionImpl(final TransitionService transitionService,
                            final TransitionStateService transitionStateService) {
    this.transitionService = transitionService;
    this.transitionStateService = transitionStateService;
  }

  @Override
  @Transactional
  public List<TransitionStep> performAction(final Long transitionId, final Long transitionStepId) {
    // The transition id is required. transitionStepId is ignored by this action.
    if (transitionId == null) {
      throw new IllegalArgumentException("transitionId must be specified!!!");
    }
    LOGGER.info("performing action READY for transition {} ", transitionId);
    final Transition transition = transitionService.getTransition(transitionId);

    // Example: stages [S1 COMPLETED, S2], where S2 has tasks [T1 COMPLETED, T2]. The path is S2,
    // T2, then T2's first non-completed descendants.
    final List<TransitionStep> path = getFirstTaskPath(transition.getSteps());
    // Every step on the path becomes READY_TO_GO, whatever its state was before.
    path.forEach(transitionStep -> transitionStep.setState(TransitionStepState.READY_TO_GO));

    transitionStateService.publishCurrentState();
    return path;
  }

  /**
   * Gets the first task path of under the list of transitionSteps, no matter the root transition step.
   * If the list is composed of stages, then it will return the path of the first task.
   *
   * @param transitionSteps List of transition steps.
   * @return Returns list of transition steps that belongs to the first task found under the list of transitions steps.
   */
  private List<TransitionStep> getFirstTaskPath(List<TransitionStep> transitionSteps) {
    if (CollectionUtils.isEmpty(transitionSteps)) {
      return Collections.emptyList();
    }
    for (final TransitionStep transitionStep : transitionSteps) {
      // we need to find the first one that is not complete to enable it.
      if (transitionStep.getState() == TransitionStepState.COMPLETED) {
        // Completed steps are skipped at every level, so the path follows the first unfinished
        // branch.
        continue;
      }

      // The first non-completed step ends the search at this level. Later siblings are never
      // examined.
      return Stream.concat(Stream.of(transitionStep), getFirstTaskPath(transitionStep.getSteps()).stream())
        .collect(Collectors.toList());
    }
    // Reached when every step at this level is COMPLETED. The caller then gets only the steps
    // above this level.
    return Collections.emptyList();
  }
}

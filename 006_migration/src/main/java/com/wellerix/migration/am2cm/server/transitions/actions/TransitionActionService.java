/*
 * Records each requested action, routes start, restart and stop through a per-transition queue to
 * pick the target step, then hands off to the executor and wraps the changed steps as views. Each
 * perform method ends in the three-argument performUserAction with a request object. The overloads
 * from TransitionActionProvider take a step id and either a boolean outcome or an action type;
 * they log failures instead of rethrowing and turn a failed COMPLETE into a FAIL.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.am2cm.server.transitions.actions.queue.TransitionActionQueueService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.transitions.actions.TransitionActionProvider;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A service for transition step actions.
 */
@Service
public class TransitionActionService implements TransitionActionProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionActionService.class);
  private final TransitionActionRepository transitionActionRepository;
  private final TransitionActionExecutor transitionActionExecutor;
  private final TransitionActionQueueService transitionActionQueueService;

  public TransitionActionService(TransitionActionRepository transitionActionRepository,
                                 TransitionActionExecutor transitionActionExecutor,
                                 TransitionActionQueueService transitionActionQueueService) {
    this.transitionActionRepository = transitionActionRepository;
    this.transitionActionExecutor = transitionActionExecutor;
    this.transitionActionQueueService = transitionActionQueueService;
  }

  /**
   * Gets all the actions that were triggered for transition.
   *
   * @param transitionId the id of the transition to retrieve actions for
   * @return a list of transition action entities
   */
  public List<TransitionAction> getTransitionActions(Long transitionId) {
    return transitionActionRepository.findByTransitionId(transitionId);
  }

  @Transactional
  public TransitionActionResponse performInitialState(Long transitionId) {
    // The request has no step id, so the executor's READY action receives a null step id.
    return performUserAction(transitionId, TransitionActionRequest.builder()
            .action(TransitionActionType.READY)
            .build());
  }

  @Override
  @Transactional
  public void performUserAction(Long transitionId, Long transitionStepId, boolean completed) {
    // Maps true to COMPLETE and false to FAIL.
    performUserAction(transitionId, transitionStepId, completed ? TransitionActionType.COMPLETE : TransitionActionType.FAIL);
  }

  @Override
  @Transactional
  public void performUserAction(Long transitionId, Long transitionStepId, TransitionActionType transitionActionType) {
    // Errors from the action are logged rather than rethrown; only a failed COMPLETE triggers a
    // FAIL for the same step, and an exception from that FAIL is not caught here.
    try {
      performUserAction(transitionId, TransitionActionRequest.builder()
              .transitionStepId(transitionStepId)
              .action(transitionActionType)
              .build());
    } catch (Exception e) {
      LOGGER.error("An error occurred while performing the {} action!", transitionActionType, e);
      if (transitionActionType == TransitionActionType.COMPLETE) {
        LOGGER.info("The transitionStepId {} failed since the 'Complete' action has failed!", transitionStepId);
        performUserAction(transitionId, TransitionActionRequest.builder()
                .transitionStepId(transitionStepId)
                .action(TransitionActionType.FAIL)
                .build());
      }
    }
  }

  @Transactional
  public TransitionActionResponse performUserAction(Long transitionId, TransitionActionRequest request) {
    // clearQueue is false here, so a START or RESTART is appended behind whatever is already
    // queued for the transition.
    return performUserAction(transitionId, request, false);
  }

  public TransitionActionResponse performUserAction(Long transitionId, TransitionActionRequest request, boolean clearQueue) {
    TransitionActionType requestAction = request.getAction();
    // The action is recorded with the step id from the request, before any queue substitution, so
    // the stored record can name a different step than the one acted on.
    TransitionAction transitionAction = transitionActionRepository.save(TransitionActionMapper.toTransitionAction(
            transitionId, request.getTransitionStepId(), requestAction));
    Long transitionStepId = request.getTransitionStepId();
    // START and RESTART are enqueued and then the head of the queue is acted on, falling back to
    // the requested step when peek returns null. Example: if step 7 is already queued and step 9
    // is requested without clearing, step 7 is the one passed to the executor.
    if (requestAction == TransitionActionType.START || requestAction == TransitionActionType.RESTART) {
      if (clearQueue) {
        transitionActionQueueService.clear(transitionId);
      }
      transitionActionQueueService.add(transitionId, transitionStepId, requestAction);
      transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
              .map(TransitionAction::getTransitionStepId)
              .orElse(transitionStepId);
    } else if (requestAction == TransitionActionType.STOP) {
      // STOP is not queued; it targets the current queue head if there is one, otherwise the
      // requested step.
      transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
              .map(TransitionAction::getTransitionStepId)
              .orElse(transitionStepId);
    }
    // Other actions use the request's step id unchanged.
    List<TransitionStep> modifiedSteps = transitionActionExecutor.performAction(requestAction, transitionId, transitionStepId);
    return TransitionActionResponse.builder()
            .action(transitionAction)
            .modifiedSteps(TransitionMapper.toTransitionStepViews(modifiedSteps))
            .build();
  }
}

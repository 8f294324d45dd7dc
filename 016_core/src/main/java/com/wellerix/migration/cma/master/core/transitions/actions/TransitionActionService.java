/*
 * Records each requested action and then has the executor apply it. START and RESTART are put on
 * the transition's action queue, and START, RESTART and STOP all act on the step id that peek
 * returns from the queue. A public variant returns a response of the saved record and the changed
 * steps. The boolean and enum variants swallow any failure: they log it and, if the action was
 * COMPLETE, record and run FAIL for the same step instead.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.transitions.actions.TransitionActionProvider;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.master.core.transitions.actions.queue.TransitionActionQueueService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionActionService implements TransitionActionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionActionService.class);

    private final TransitionActionRepository transitionActionRepository;
    private final TransitionActionExecutor transitionActionExecutor;
    private final TransitionActionQueueService transitionActionQueueService;

    public TransitionActionService(TransitionActionRepository transitionActionRepository, TransitionActionExecutor transitionActionExecutor, TransitionActionQueueService transitionActionQueueService) {
        this.transitionActionRepository = transitionActionRepository;
        this.transitionActionExecutor = transitionActionExecutor;
        this.transitionActionQueueService = transitionActionQueueService;
    }

    /**
     * Returns stored actions, not views; the resource does the mapping.
     */
    public List<TransitionAction> getTransitionActions(Long transitionId) {
        return transitionActionRepository.findByTransitionId(transitionId);
    }

    @Transactional
    public void performInitialState(Long transitionId) {
        performUserAction(transitionId,
                ExecutionActionRequest.builder().action(ExecutionActionType.READY).build());
    }

    @Transactional
    public void performUserAction(Long transitionId, Long transitionStepId, boolean completed) {
        performUserActionInternal(transitionId, transitionStepId, completed ? ExecutionActionType.COMPLETE : ExecutionActionType.FAIL);
    }

    @Transactional
    public void performUserAction(Long transitionId, Long transitionStepId, ExecutionActionType executionActionType) {
        performUserActionInternal(transitionId, transitionStepId, executionActionType);
    }

    /**
     * Catches any exception; only a failed COMPLETE gets a FAIL fallback, and an exception from
     * that FAIL call propagates to the caller.
     */
    private void performUserActionInternal(Long transitionId, Long transitionStepId, ExecutionActionType executionActionType) {
        try {
            performUserAction(transitionId,
                    ExecutionActionRequest.builder().transitionStepId(transitionStepId).action(executionActionType).build());
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while performing the {} action!", executionActionType, e);
            if (executionActionType == ExecutionActionType.COMPLETE) {
                LOGGER.info("The transitionStepId {} failed since the 'Complete' action has failed!", transitionStepId);
                performUserAction(transitionId,
                        ExecutionActionRequest.builder().transitionStepId(transitionStepId).action(ExecutionActionType.FAIL).build());
            }
        }
    }

    /**
     * Internal calls never clear the queue, so a START from here is added behind whatever is
     * already queued.
     */
    private void performUserAction(Long transitionId, ExecutionActionRequest request) {
        performUserActionInternal(transitionId, request, false);
    }

    @Transactional
    public ExecutionActionResponse performUserAction(Long transitionId, ExecutionActionRequest request, boolean clearQueue) {
        // Used by the REST resource with clearQueue true.
        return performUserActionInternal(transitionId, request, clearQueue);
    }

    private ExecutionActionResponse performUserActionInternal(Long transitionId, ExecutionActionRequest request, boolean clearQueue) {
        ExecutionActionType requestAction = request.getAction();
        // The action is recorded before it runs, with the step id the caller sent, which may
        // differ from the step the executor is given below.
        TransitionAction transitionAction = transitionActionRepository.save(
                TransitionActionMapper.toTransitionAction(transitionId, request.getTransitionStepId(), requestAction));
        Long transitionStepId = request.getTransitionStepId();
        // For example, if the queue already holds step 5 and START for step 7 arrives without
        // clearing, 7 is added but the executor starts whichever step peek returns; the request's
        // id is used only when peek returns null.
        if (requestAction == ExecutionActionType.START || requestAction == ExecutionActionType.RESTART) {
            // Clear out the queue if a user specified an explicit start or restart call
            if (clearQueue) {
                transitionActionQueueService.clear(transitionId);
            }
            transitionActionQueueService.add(transitionId, transitionStepId, requestAction);
            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId).orElse(transitionStepId);
        }
        else if (requestAction == ExecutionActionType.STOP) {
            // STOP is not queued, but it also targets the step that peek returns, with the same
            // fallback.
            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId).orElse(transitionStepId);
        }
        // READY, COMPLETE and FAIL pass the request's step id through unchanged, which may be
        // null.
        List<TransitionStep> modifiedSteps = transitionActionExecutor.performAction(requestAction, transitionId, transitionStepId);
        return ExecutionActionResponse.builder()
                .action(TransitionMapper.toExecutionActionView(transitionAction))
                .modifiedSteps(TransitionMapper.toTransitionStepViews(modifiedSteps))
                .build();
    }
}

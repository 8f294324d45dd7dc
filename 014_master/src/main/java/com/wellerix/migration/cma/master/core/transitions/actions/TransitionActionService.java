/*
 * Records actions taken on a transition and passes each one to an executor that changes step
 * states. Every entry point ends in the private performUserActionInternal that takes a request and
 * clearQueue. It first saves a TransitionAction row. For START or RESTART it queues the step and
 * targets the step at the head of the transition's queue, and for STOP it targets the head without
 * changing the queue. The boolean and enum overloads log failures instead of rethrowing them. The
 * response pairs a view of the saved action with views of the steps the executor modified.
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

    public TransitionActionService(TransitionActionRepository transitionActionRepository,
                                   TransitionActionExecutor transitionActionExecutor,
                                   TransitionActionQueueService transitionActionQueueService) {
        this.transitionActionRepository = transitionActionRepository;
        this.transitionActionExecutor = transitionActionExecutor;
        this.transitionActionQueueService = transitionActionQueueService;
    }

    /**
     * Reads back the action rows that performUserActionInternal saves for one transition.
     */
    public List<TransitionAction> getTransitionActions(Long transitionId) {
        return transitionActionRepository.findByTransitionId(transitionId);
    }

    @Transactional
    public void performInitialState(Long transitionId) {
        // The READY request carries no step id, so a null step id reaches the executor, and the
        // queue is not cleared.
        performUserAction(transitionId, ExecutionActionRequest.builder()
                .action(ExecutionActionType.READY)
                .build());
    }

    @Override
    @Transactional
    public void performUserAction(Long transitionId, Long transitionStepId, boolean completed) {
        // The boolean maps to an action: true gives COMPLETE, false gives FAIL.
        performUserActionInternal(transitionId, transitionStepId, completed ? ExecutionActionType.COMPLETE : ExecutionActionType.FAIL);
    }

    @Override
    @Transactional
    public void performUserAction(Long transitionId, Long transitionStepId, ExecutionActionType executionActionType) {
        performUserActionInternal(transitionId, transitionStepId, executionActionType);
    }

    /**
     * Exceptions from the action are logged and not rethrown. When COMPLETE fails, a second FAIL
     * request is saved and executed for the same step, and any exception from that FAIL request
     * propagates.
     */
    private void performUserActionInternal(Long transitionId, Long transitionStepId,
                                           ExecutionActionType executionActionType) {
        try {
            performUserAction(transitionId, ExecutionActionRequest.builder()
                    .transitionStepId(transitionStepId)
                    .action(executionActionType)
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while performing the {} action!", executionActionType, e);
            if (executionActionType == ExecutionActionType.COMPLETE) {
                LOGGER.info("The transitionStepId {} failed since the 'Complete' action has failed!", transitionStepId);
                performUserAction(transitionId, ExecutionActionRequest.builder()
                        .transitionStepId(transitionStepId)
                        .action(ExecutionActionType.FAIL)
                        .build());
            }
        }
    }

    /**
     * Fixes clearQueue to false, so earlier queued START/RESTART entries stay in place.
     */
    private void performUserAction(Long transitionId, ExecutionActionRequest request) {
        performUserActionInternal(transitionId, request, false);
    }

    /**
     * Public entry that lets the caller empty the transition's queue before a START or RESTART is
     * added. For any other action, clearQueue has no effect.
     */
    @Transactional
    public ExecutionActionResponse performUserAction(Long transitionId, ExecutionActionRequest request, boolean clearQueue) {
        return performUserActionInternal(transitionId, request, clearQueue);
    }

    private ExecutionActionResponse performUserActionInternal(Long transitionId, ExecutionActionRequest request, boolean clearQueue) {
        ExecutionActionType requestAction = request.getAction();
        // The action row is saved before the queue or executor is touched, and this saved entity
        // is what the response reports.
        TransitionAction transitionAction = transitionActionRepository.save(TransitionActionMapper.toTransitionAction(transitionId,
                request.getTransitionStepId(), requestAction));

        Long transitionStepId = request.getTransitionStepId();
        // The executor may run on a different step than the one requested. For example, if peek
        // returns an action for step 7 while the request named step 9, step 7 is executed. If peek
        // returns null, the requested step id is kept.
        if (requestAction == ExecutionActionType.START || requestAction == ExecutionActionType.RESTART) {
            if (clearQueue) {
                transitionActionQueueService.clear(transitionId);
            }
            transitionActionQueueService.add(transitionId, transitionStepId, requestAction);
            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId)
                    .orElse(transitionStepId);
        } else if (requestAction == ExecutionActionType.STOP) {
            // STOP is aimed at the step at the head of the queue, but nothing is added or removed.
            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId)
                    .orElse(transitionStepId);
        }
        // The executor returns only the steps whose state it changed, and these become
        // modifiedSteps.
        List<TransitionStep> modifiedSteps = transitionActionExecutor.performAction(requestAction, transitionId, transitionStepId);
        return ExecutionActionResponse.builder()
                .action(TransitionMapper.toExecutionActionView(transitionAction))
                .modifiedSteps(TransitionMapper.toTransitionStepViews(modifiedSteps))
                .build();
    }

}

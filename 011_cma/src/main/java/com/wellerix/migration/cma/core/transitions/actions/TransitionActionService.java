/*
 * Entry point for transition actions. Each request is first saved as a TransitionAction record.
 * For START, RESTART and STOP, the target step may then be redirected to the head of the
 * transition's action queue, and then the executor runs. START and RESTART also add themselves to
 * the queue, clearing it first when asked. The provider overloads, which take a completed flag or
 * an action type, catch exceptions and log them. For a failed COMPLETE they then issue FAIL for
 * the same step. Callers receive the saved record plus views of the modified steps.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.transitions.actions.TransitionActionProvider;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.core.transitions.actions.queue.TransitionActionQueueService;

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
                                   TransitionActionQueueService transitionActionQueueService
    ) {
        this.transitionActionRepository = transitionActionRepository;
        this.transitionActionExecutor = transitionActionExecutor;
        this.transitionActionQueueService = transitionActionQueueService;
    }

    public List<TransitionAction> getTransitionActions(Long transitionId) {
        return transitionActionRepository.findByTransitionId(transitionId);
    }

    /**
     * Starts a transition by issuing READY with no step id. It goes through the path that leaves
     * the queue as it is.
     */
    @Transactional
    public TransitionActionResponse performInitialState(Long transitionId) {
        return performUserAction(transitionId, TransitionActionRequest.builder()
                .action(TransitionActionType.READY)
                .build());
    }

    @Transactional
    @Override
    public void performUserAction(Long transitionId, Long transitionStepId, boolean completed) {
        performUserAction(transitionId, transitionStepId,
                completed ? TransitionActionType.COMPLETE : TransitionActionType.FAIL);
    }
    @Transactional
    @Override
    public void performUserAction(Long transitionId, Long transitionStepId, TransitionActionType transitionActionType) {

        // Exceptions from the requested action are caught and logged, and for most action types
        // nothing more happens. A failed COMPLETE is followed by FAIL for the same step, and that
        // FAIL call is outside the try, so its own exception reaches the caller.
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
        // Internal and provider calls leave existing queue entries in place.
        return performUserAction(transitionId, request, false);
    }

    public TransitionActionResponse performUserAction(Long transitionId, TransitionActionRequest request, boolean clearQueue) {
        TransitionActionType requestAction = request.getAction();

        TransitionAction transitionAction = transitionActionRepository.save(TransitionActionMapper
                .toTransitionAction(transitionId,
                        request.getTransitionStepId(),
                        requestAction));

        Long transitionStepId = request.getTransitionStepId();
        // START and RESTART are queued. The step actually run is the one from the entry returned
        // by peek, or the request's own step id when peek returns null. Example: if peek yields an
        // entry for step 7 while the request names step 9, the executor runs step 7.
        if (requestAction == TransitionActionType.START
                || requestAction == TransitionActionType.RESTART) {
            // When clearQueue is true, as on the REST path, earlier queued entries are cleared
            // before the new one is added.
            if (clearQueue) {
                transitionActionQueueService.clear(transitionId);
            }
            transitionActionQueueService.add(transitionId, transitionStepId, requestAction);

            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId)
                    .orElse(transitionStepId);

        } else if (requestAction == TransitionActionType.STOP) {
            // STOP is not queued. It targets the queue head's step when one exists and the
            // requested step otherwise.
            transitionStepId = Optional.ofNullable(transitionActionQueueService.peek(transitionId))
                    .map(TransitionAction::getTransitionStepId)
                    .orElse(transitionStepId);
        }

        // COMPLETE, READY and FAIL reach this point with the request's step id unchanged.
        List<TransitionStep> modifiedSteps = transitionActionExecutor.performAction(requestAction, transitionId, transitionStepId);
        return TransitionActionResponse.builder()
                .action(transitionAction)
                .modifiedSteps(TransitionMapper.toTransitionStepViews(modifiedSteps))
                .build();
    }
}

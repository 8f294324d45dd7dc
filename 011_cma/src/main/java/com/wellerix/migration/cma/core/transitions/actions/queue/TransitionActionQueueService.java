/*
 * Keeps a per-transition FIFO queue of step actions in the database. add asks
 * TransitionStepService for the executable steps and skips completed or already queued ones. It
 * adjusts START or RESTART to fit each remaining step's state and appends the steps with indexes
 * after the current highest. element and peek read the lowest-index row as a TransitionAction,
 * remove and poll also delete it, and clear drops every row of the transition. element and remove
 * throw EmptyTransitionActionQueue on an empty queue, while peek and poll return null instead.
 */
package com.wellerix.migration.cma.core.transitions.actions.queue;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.actions.TransitionActionMapper;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionActionQueueService {
    private final TransitionActionQueueRepository transitionActionQueueRepository;
    private final TransitionStepService transitionStepService;

    public TransitionActionQueueService(TransitionActionQueueRepository transitionActionQueueRepository, TransitionStepService transitionStepService) {
        this.transitionActionQueueRepository = transitionActionQueueRepository;
        this.transitionStepService = transitionStepService;
    }

    @Transactional
    public void add(Long transitionId, Long transitionStepId, TransitionActionType action) {
        // Numbering continues from the highest index present, and an empty queue starts from 0.
        // Example: with a last index of 4 and three eligible steps, the new rows get indexes 5, 6
        // and 7.
        Long lastIndex = transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexDesc(transitionId)
                .map(TransitionActionQueue::getIndex)
                .orElse(0L);
        // A mutable holder is needed because the mapping lambda can only capture effectively final
        // variables.
        AtomicLong index = new AtomicLong(lastIndex);
        List<TransitionActionQueue> entities = transitionStepService.getExecutableTransitionSteps(transitionId, transitionStepId).stream()
                .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED)
                .filter(transitionStep -> transitionActionQueueRepository.findById(toTransitionQueuePK(transitionStep)).isEmpty())
                .map(transitionStep -> {
                    TransitionActionType stepAction = action;
                    TransitionStepState stepState = transitionStep.getState();
                    // A START on a failed step becomes RESTART, and a RESTART on a step in
                    // READY_TO_GO or NONE becomes START. Every other combination keeps the
                    // requested action.
                    if (action == TransitionActionType.START &&
                            stepState == TransitionStepState.FAILED) {
                        stepAction = TransitionActionType.RESTART;
                    } else if (action == TransitionActionType.RESTART &&
                            (stepState == TransitionStepState.READY_TO_GO || stepState == TransitionStepState.NONE)) {
                        stepAction = TransitionActionType.START;
                    }
                    // The counter only advances for steps that passed both filters, so the new
                    // rows get consecutive indexes.
                    return toTransitionActionQueue(transitionStep, stepAction, index.addAndGet(1));
                })
                .collect(Collectors.toList());
        // When no step qualifies, the list is empty and nothing is written.
        transitionActionQueueRepository.saveAll(entities);
    }

    /**
     * These overloads build the same composite key from a step, from a TransitionAction or from
     * raw ids, so lookups and deletes agree on the key.
     */
    private TransitionActionQueuePK toTransitionQueuePK(TransitionStep transitionStep) {
        return toTransitionQueuePK(transitionStep.getTransitionId(), transitionStep.getId());
    }

    private TransitionActionQueuePK toTransitionQueuePK(TransitionAction transitionAction) {
        return toTransitionQueuePK(transitionAction.getTransitionId(), transitionAction.getTransitionStepId());
    }

    private TransitionActionQueuePK toTransitionQueuePK(Long transitionId, Long transitionStepId) {
        return TransitionActionQueuePK.builder()
                .transitionId(transitionId)
                .transitionStepId(transitionStepId)
                .build();
    }

    /**
     * created records the local clock at mapping time. Queue order depends only on index.
     */
    private TransitionActionQueue toTransitionActionQueue(TransitionStep transitionStep, TransitionActionType action, Long index) {
        return TransitionActionQueue.builder()
                .transitionId(transitionStep.getTransitionId())
                .transitionStepId(transitionStep.getId())
                .index(index)
                .created(LocalDateTime.now())
                .action(action)
                .build();
    }

    @Transactional
    public TransitionAction remove(Long transitionId) throws EmptyTransitionActionQueue {
        // The head is read first so the removed action can be returned. On an empty queue this
        // throws before anything is deleted.
        TransitionAction transitionAction = element(transitionId);
        // The row is deleted using the transition and step ids of the action just read.
        transitionActionQueueRepository.deleteById(toTransitionQueuePK(transitionAction));
        return transitionAction;
    }

    @Transactional
    public TransitionAction poll(Long transactionId) {
        try {
            // The empty-queue exception is turned into a null return.
            return remove(transactionId);
        } catch (EmptyTransitionActionQueue e) {
            return null;
        }
    }

    @Transactional
    public TransitionAction element(Long transitionId) throws EmptyTransitionActionQueue {
        // The lowest index is the oldest entry, because add always appends above the current
        // highest.
        return transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexAsc(transitionId)
                .map(TransitionActionMapper::toTransitionAction)
                .orElseThrow(EmptyTransitionActionQueue::new);
    }

    @Transactional
    public TransitionAction peek(Long transitionId) {
        try {
            return element(transitionId);
        } catch (EmptyTransitionActionQueue ignored) {
            return null;
        }
    }

    @Transactional
    public void clear(Long transitionId) {
        // Removes every queued action of the transition, whatever its step or index. On an empty
        // queue it does nothing.
        transitionActionQueueRepository.deleteAllByTransitionId(transitionId);
    }
}

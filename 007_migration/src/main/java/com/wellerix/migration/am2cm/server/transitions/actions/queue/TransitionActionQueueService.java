/*
 * Keeps a per-transition first-in-first-out queue of step actions in the database. add expands a
 * request into the executable steps and skips steps that are completed or already queued. It also
 * adjusts the action to each step's state and appends the entries after the highest existing
 * index. element and peek read the entry with the lowest index, remove and poll also delete it,
 * and clear drops the whole queue. The throwing variants report an empty queue with
 * EmptyTransitionActionQueue, while poll and peek return null instead.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import com.wellerix.migration.am2cm.server.transitions.actions.TransitionAction;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionMapper;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionType;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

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

    public TransitionActionQueueService(TransitionActionQueueRepository transitionActionQueueRepository,
                                        TransitionStepService transitionStepService) {
        this.transitionActionQueueRepository = transitionActionQueueRepository;
        this.transitionStepService = transitionStepService;
    }

    @Transactional
    public void add(Long transitionId, Long transitionStepId, TransitionActionType action) {

        // New entries continue after the highest index already queued for this transition, or
        // after 0 when the queue is empty.
        Long lastIndex = transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexDesc(transitionId)
                .map(TransitionActionQueue::getIndex)
                .orElse(0L);

        // A mutable holder is needed because the lambda below cannot reassign a local variable,
        // and each mapped step takes the next value. Example: with a highest index of 5 and three
        // eligible steps, the indexes assigned are 6, 7 and 8.
        AtomicLong index = new AtomicLong(lastIndex);

        List<TransitionActionQueue> entities = transitionStepService
                .getExecutableTransitionSteps(transitionId, transitionStepId)
                .stream()
                .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED)
                .filter(transitionStep -> !transitionActionQueueRepository.findById(toTransitionQueuePK(transitionStep)).isPresent())
                .map(transitionStep -> {
                    // The requested action is adjusted for each step. Besides the case noted
                    // below, a RESTART on a step that is READY_TO_GO or NONE becomes a START, and
                    // every other combination keeps the requested action.
                    TransitionActionType stepAction = action;
                    TransitionStepState stepState = transitionStep.getState();
                    //a <<start>> action invoked on a failed step is executed as a <<restart>>
                    if (action == TransitionActionType.START
                            && stepState == TransitionStepState.FAILED) {
                        stepAction = TransitionActionType.RESTART;
                    } else if (action == TransitionActionType.RESTART
                            && (stepState == TransitionStepState.READY_TO_GO
                            || stepState == TransitionStepState.NONE)) {
                        stepAction = TransitionActionType.START;
                    }
                    return toTransitionActionQueue(transitionStep, stepAction, index.addAndGet(1L));
                })
                .collect(Collectors.toList());
        // Nothing is written until the whole list is built; when no step is eligible, an empty
        // list is saved.
        transitionActionQueueRepository.saveAll(entities);
    }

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

    private TransitionActionQueue toTransitionActionQueue(TransitionStep transitionStep, TransitionActionType action, Long index) {
        return TransitionActionQueue.builder()
                .transitionId(transitionStep.getTransitionId())
                .transitionStepId(transitionStep.getId())
                .index(index)
                .created(LocalDateTime.now())
                .action(action)
                .build();
    }

    /**
     * The head is read through element, so an empty queue throws before anything is deleted. The
     * head is then deleted by its composite key and returned.
     */
    @Transactional
    public TransitionAction remove(Long transitionId) throws EmptyTransitionActionQueue {
        TransitionAction transitionAction = element(transitionId);
        transitionActionQueueRepository.deleteById(toTransitionQueuePK(transitionAction));
        return transitionAction;
    }

    /**
     * Non-throwing form of remove that returns null for an empty queue; the parameter is passed on
     * as the transition id.
     */
    @Transactional
    public TransitionAction poll(Long transactionId) {
        try {
            return remove(transactionId);
        } catch (EmptyTransitionActionQueue e) {
            return null;
        }
    }

    /**
     * The head is the transition's row with the lowest index, converted to a TransitionAction by
     * the mapper. When there is no row, EmptyTransitionActionQueue is thrown.
     */
    @Transactional
    public TransitionAction element(Long transitionId) throws EmptyTransitionActionQueue {
        return transitionActionQueueRepository
                .findFirstByTransitionIdOrderByIndexAsc(transitionId).map(TransitionActionMapper::toTransitionAction)
                .orElseThrow(EmptyTransitionActionQueue::new);
    }

    /**
     * Works like element but returns null for an empty queue, and nothing is deleted.
     */
    @Transactional
    public TransitionAction peek(Long transitionId) {
        try {
            return element(transitionId);
        } catch (EmptyTransitionActionQueue e) {
            return null;
        }
    }

    /**
     * Removes every queued action of the transition at once, so a later add starts numbering again
     * after 0.
     */
    @Transactional
    public void clear(Long transitionId) {
        transitionActionQueueRepository.deleteAllByTransitionId(transitionId);
    }
}

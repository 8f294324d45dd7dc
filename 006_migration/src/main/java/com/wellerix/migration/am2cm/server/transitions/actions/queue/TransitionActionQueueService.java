/*
 * Keeps a persistent FIFO queue of step actions per transition. add appends one row for each
 * executable step that is neither completed nor already queued, numbering the rows after the
 * current highest index. element and peek read the row with the lowest index, while remove and
 * poll read that row and then delete it. element and remove throw EmptyTransitionActionQueue on an
 * empty queue, whereas peek and poll return null, and clear drops every row of a transition.
 * Executable steps come from TransitionStepService, and rows become TransitionAction objects
 * through TransitionActionMapper.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionMapper;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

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
        // Numbering continues after the highest index already queued for this transition, or
        // starts from 0 when none is queued, so the first new row gets 1; with rows 1 to 3
        // present, two new steps get 4 and 5.
        Long lastIndex = transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexDesc(transitionId)
                .map(TransitionActionQueue::getIndex)
                .orElse(0L);
        // A mutable holder is needed because the lambda below cannot reassign a local; addAndGet
        // hands out consecutive values in stream order.
        final AtomicLong index = new AtomicLong(lastIndex);

        // Completed steps are skipped, as are steps whose transition and step key already has a
        // row, which keeps one entry per step and avoids a duplicate primary key on save.
        final List<TransitionActionQueue> entities = transitionStepService.getExecutableTransitionSteps(transitionId, transitionStepId).stream()
                .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED)
                .filter(transitionStep -> !transitionActionQueueRepository.findById(toTransitionQueuePK(transitionStep))
                        .isPresent())
                .map(transitionStep -> {
                    TransitionActionType stepAction = action;

                    TransitionStepState stepState = transitionStep.getState();
                    // Adjusts the requested action to the step's state: START on a FAILED step
                    // becomes RESTART, and RESTART on a step in READY_TO_GO or NONE becomes START;
                    // any other pair keeps the requested action.
                    if (action == TransitionActionType.START && stepState == TransitionStepState.FAILED) {
                        stepAction = TransitionActionType.RESTART;
                    } else if (action == TransitionActionType.RESTART &&
                            (stepState == TransitionStepState.READY_TO_GO || stepState == TransitionStepState.NONE)) {
                        stepAction = TransitionActionType.START;
                    }

                    return toTransitionActionQueue(transitionStep, stepAction, index.addAndGet(1));
                })
                .collect(Collectors.toList());
        // An empty list saves nothing, so a call with no eligible step leaves the queue unchanged.
        transitionActionQueueRepository.saveAll(entities);
    }

    private TransitionActionQueuePK toTransitionQueuePK(TransitionStep transitionStep) {
        return toTransitionQueuePK(transitionStep.getTransitionId(), transitionStep.getId());
    }

    private TransitionActionQueuePK toTransitionQueuePK(TransitionAction transitionAction) {
        return toTransitionQueuePK(transitionAction.getTransitionId(), transitionAction.getTransitionStepId());
    }

    private TransitionActionQueuePK toTransitionQueuePK(Long transitionStep, Long transitionStep1) {
        return TransitionActionQueuePK.builder()
                .transitionId(transitionStep)
                .transitionStepId(transitionStep1)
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

    @Transactional
    public TransitionAction remove(Long transitionId) throws EmptyTransitionActionQueue {
        // Reads the head first so an empty queue throws before any delete; the delete then uses
        // the head's own transition and step ids.
        TransitionAction transitionAction = element(transitionId);
        transitionActionQueueRepository.deleteById(toTransitionQueuePK(transitionAction));
        return transitionAction;
    }

    @Transactional
    public TransitionAction poll(Long transactionId) {
        try {
            return remove(transactionId);
        } catch (EmptyTransitionActionQueue emptyTransitionCommandQueue) {
            return null;
        }
    }

    @Transactional
    public TransitionAction element(Long transitionId) throws EmptyTransitionActionQueue {
        // The head is the row with the lowest index for the transition.
        return transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexAsc(transitionId)
                .map(TransitionActionMapper::toTransitionAction)
                .orElseThrow(EmptyTransitionActionQueue::new);
    }

    @Transactional
    public TransitionAction peek(Long transitionId) {
        try {
            return element(transitionId);
        } catch (EmptyTransitionActionQueue emptyTransitionCommandQueue) {
            return null;
        }
    }

    @Transactional
    public void clear(Long transitionId) {
        transitionActionQueueRepository.deleteAllByTransitionId(transitionId);
    }
}

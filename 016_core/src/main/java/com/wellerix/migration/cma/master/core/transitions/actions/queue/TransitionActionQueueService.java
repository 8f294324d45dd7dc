/*
 * Keeps a first-in-first-out queue of step actions per transition, stored in the database. add
 * appends an entry for each executable, not-completed step that is not already queued, numbering
 * entries after the highest index in use. remove and poll take the lowest-index entry and delete
 * it, while element and peek only read it. remove and element signal an empty queue with
 * EmptyTransitionActionQueue, poll and peek return null, and clear deletes all entries of a
 * transition.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.queue;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.transitions.actions.TransitionActionMapper;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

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
  public void add(Long transitionId, Long transitionStepId, ExecutionActionType action) {
    // Numbering continues after the highest index used in this transition, or from 0 when it has
    // no entries, so a first call yields 1, 2, 3.
    Long lastIndex = transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexDesc(transitionId)
        .map(TransitionActionQueue::getIndex)
        .orElse(0L);
    // A mutable counter the stream lambda can increment; for example, a last index of 4 and two
    // new steps give indexes 5 and 6.
    AtomicLong index = new AtomicLong(lastIndex);
    // Completed steps are skipped, and so are steps that already have an entry, because the key is
    // the transition and step pair, so each step is queued at most once.
    List<TransitionActionQueue> entities = transitionStepService.getExecutableTransitionSteps(transitionId, transitionStepId)
        .stream()
        .filter(transitionStep -> transitionStep.getState() != TransitionStepState.COMPLETED)
        .filter(transitionStep -> transitionActionQueueRepository.findById(toTransitionQueuePK(transitionStep)).isEmpty())
        .map(transitionStep -> {
          ExecutionActionType stepAction = action;
          TransitionStepState stepState = transitionStep.getState();
          // A START on a FAILED step is queued as RESTART, a RESTART on a READY_TO_GO or NONE step
          // is queued as START, and every other combination keeps the requested action.
          if (action == ExecutionActionType.START && stepState == TransitionStepState.FAILED) {
            stepAction = ExecutionActionType.RESTART;
          } else if (action == ExecutionActionType.RESTART
              && (stepState == TransitionStepState.READY_TO_GO || stepState == TransitionStepState.NONE)) {
            stepAction = ExecutionActionType.START;
          }
          // Indexes are assigned only to steps that passed both filters, so skipped steps leave no
          // gaps.
          return toTransitionActionQueue(transitionStep, stepAction, index.addAndGet(1L));
        })
        .toList();
    // All new entries are saved in one batch inside the transaction, and the unique constraint on
    // step id and index rejects a repeated pair.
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

  private TransitionActionQueue toTransitionActionQueue(TransitionStep transitionStep, ExecutionActionType action, Long index) {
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
    return removeInternal(transitionId);
  }

  /**
   * Reads the head before deleting, so an empty queue throws before any delete is attempted.
   */
  private TransitionAction removeInternal(Long transitionId) throws EmptyTransitionActionQueue {
    TransitionAction transitionAction = elementInternal(transitionId);
    transitionActionQueueRepository.deleteById(toTransitionQueuePK(transitionAction));
    return transitionAction;
  }

  @Transactional
  public TransitionAction poll(Long transactionId) {
    try {
      return removeInternal(transactionId);
    } catch (EmptyTransitionActionQueue e) {
      return null;
    }
  }

  @Transactional
  public TransitionAction element(Long transitionId) throws EmptyTransitionActionQueue {
    return elementInternal(transitionId);
  }

  /**
   * The head is the entry with the lowest index, converted to a TransitionAction; no entry for the
   * transition raises EmptyTransitionActionQueue.
   */
  TransitionAction elementInternal(Long transitionId) throws EmptyTransitionActionQueue {
    return transitionActionQueueRepository.findFirstByTransitionIdOrderByIndexAsc(transitionId)
        .map(TransitionActionMapper::toTransitionAction)
        .orElseThrow(EmptyTransitionActionQueue::new);
  }

  @Transactional
  public TransitionAction peek(Long transitionId) {
    try {
      return elementInternal(transitionId);
    } catch (EmptyTransitionActionQueue e) {
      return null;
    }
  }

  @Transactional
  public void clear(Long transitionId) {
    // Removes every queued entry of the transition, so the next add starts numbering at 1 again.
    transitionActionQueueRepository.deleteAllByTransitionId(transitionId);
  }
}

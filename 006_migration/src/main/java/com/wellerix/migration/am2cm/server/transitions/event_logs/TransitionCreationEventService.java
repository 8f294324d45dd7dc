/*
 * Records progress events of transition creation and cloning per source cluster, saves them
 * through the repository and publishes each one as a server-sent event payload. Each row carries a
 * retry count, and the row whose message is the main event text holds the count of the current
 * attempt. Publishing a step either inserts a row for that attempt or updates the existing one.
 * Restarting the main event from IN_PROGRESS or ERROR bumps its count, so later steps start new
 * rows and reads return only the newest attempt.
 */
package com.wellerix.migration.am2cm.server.transitions.event_logs;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class which is responsible for emitting and storing transition creation events in the database.
 */
@Service
public class TransitionCreationEventService implements TransitionCreationEventProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCreationEventService.class);

  /**
   * Main event messages whose rows act as attempt markers: every step row of the same cluster
   * takes its retry count from them.
   */
  public static final EventType eventType = EventType.TRANSITION_CREATION_EVENT;
  public static final String creatingTransition = "Creating transition";
  public static final String cloningTransition = "Cloning transition";

  private final ApplicationEventPublisher applicationEventPublisher;
  private final TransitionCreationEventRepository transitionCreationEventRepository;

  public TransitionCreationEventService(ApplicationEventPublisher applicationEventPublisher,
                                       TransitionCreationEventRepository transitionCreationEventRepository) {
    this.applicationEventPublisher = applicationEventPublisher;
    this.transitionCreationEventRepository = transitionCreationEventRepository;
  }

  /**
   * Gets the transition creation events of the latest retry for a source cluster.
   *
   * @param sourceServerId - the source cluster server ID
   * @param sourceClusterId - the source cluster id
   */
  @Transactional
  @Override
  public List<TransitionCreationEvent> getTransitionCreationEvents(Long sourceServerId, String sourceClusterId) {
    List<TransitionCreationEvent> events = transitionCreationEventRepository.findAllBySourceClusterId(
            SourceClusterPK.builder().sourceServerId(sourceServerId).clusterId(sourceClusterId).build());
    // Null or empty results are returned unchanged, which also keeps Collections.max from failing
    // on an empty list.
    if (!CollectionUtils.isNotEmpty(events)) {
      return events;
    }
    // Example: rows with retries 0, 0, 1 and 1 give latestRetry 1, and only the two rows of retry
    // 1 are returned.
    int latestRetry = Collections.max(events, Comparator.comparing(TransitionCreationEvent::getNumberOfRetries))
            .getNumberOfRetries();
    return events.stream().filter(step -> step.getNumberOfRetries() == latestRetry).collect(Collectors.toList());
  }

  /**
   * Saves and publishes a transition creation event for a specific source cluster.
   *
   * @param sourceServerId - the source cluster server ID
   * @param sourceClusterId - the source cluster name
   * @param message - orchestration log message
   * @param state - state of the operation
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  @Override
  public void publishTransitionCreationEvent(Long sourceServerId, String sourceClusterId, String message,TransitionCreationEvent.State state) {
    // REQUIRES_NEW makes each publish commit in its own transaction, apart from any caller
    // transaction, when called through the Spring proxy.
    publishTransitionCreationEvent(sourceServerId, sourceClusterId, message, state, creatingTransition);
  }

  /**
   * Saves and publishes a transition clone event for a specific source cluster.
   *
   * @param sourceServerId - the source cluster server ID
   * @param sourceClusterId - the source cluster name
   * @param message - orchestration log message
   * @param state - state of the operation
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void publishTransitionCloneEvent(Long sourceServerId, String sourceClusterId, String message,TransitionCreationEvent.State state) {
    publishTransitionCreationEvent(sourceServerId, sourceClusterId, message, state, cloningTransition);
  }

  private void publishTransitionCreationEvent(Long sourceServerId, String sourceClusterId, String message, TransitionCreationEvent.State state, String mainEvent) {
    SourceClusterPK sourceClusterPK = SourceClusterPK.builder().sourceServerId(sourceServerId).clusterId(sourceClusterId).build();
    // When the message is the main event text itself, this lookup and the next one return the same
    // row.
    TransitionCreationEvent event =
            transitionCreationEventRepository.findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(sourceClusterPK, message)
                   .orElse(null);
    TransitionCreationEvent transitionCreatingEvent =
            transitionCreationEventRepository.findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(sourceClusterPK, mainEvent)
                    .orElse(null);
    // With no main row yet, steps are recorded under attempt 0.
    int numberOfRetries = transitionCreatingEvent == null ? 0 : transitionCreatingEvent.getNumberOfRetries();
    // A row left from an older attempt stays as it is and a new row is inserted for the current
    // count, so earlier attempts remain stored.
    if (event == null || event.getNumberOfRetries() != numberOfRetries) {
      event = transitionCreationEventRepository.saveAndFlush(TransitionCreationEvent.builder()
              .sourceClusterId(sourceClusterPK)
              .message(message)
              .state(state)
              .numberOfRetries(numberOfRetries)
              .build());
    } else {
      // Example: main row at retry 0 in ERROR, publishing it IN_PROGRESS moves it to retry 1; a
      // step whose row is still at retry 0 then gets a new retry 1 row.
      if (mainEvent.equals(message) && TransitionCreationEvent.State.IN_PROGRESS.equals(state) &&
              (TransitionCreationEvent.State.IN_PROGRESS.equals(event.getState()) || TransitionCreationEvent.State.ERROR.equals(event.getState()))) {
        event.setNumberOfRetries(event.getNumberOfRetries() + 1);
      }
      event.setState(state);
      transitionCreationEventRepository.saveAndFlush(event);
    }
    // Re-reads the flushed row from the database so the published payload matches what was stored.
    transitionCreationEventRepository.refresh(event);
    applicationEventPublisher.publishEvent(SseEvent.builder().source(this).eventType(eventType).payload(event).build());
  }

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void deleteTransitionCreationEvents(Long sourceServerId, String sourceClusterId) {
    SourceClusterPK sourceClusterPK = SourceClusterPK.builder().sourceServerId(sourceServerId).clusterId(sourceClusterId).build();
    // Removes the events of every attempt for the cluster; flush writes the deletes before this
    // method's transaction ends.
    transitionCreationEventRepository.deleteAllBySourceClusterId(sourceClusterPK);
    transitionCreationEventRepository.flush();
  }
}

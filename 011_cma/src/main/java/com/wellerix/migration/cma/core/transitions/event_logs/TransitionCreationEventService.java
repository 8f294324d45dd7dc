/*
 * Records, reads and deletes the step-by-step creation events of transitions. Publishing finds or
 * creates the event row for a transition and message, updates its state, and announces it as a
 * server-sent event through Spring's application events. Reading returns the events of only the
 * most recent transition of a source cluster, in the order they were stored. Publishing and
 * deleting each run in their own new transaction.
 */
package com.wellerix.migration.cma.core.transitions.event_logs;

import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionCreationEventService implements TransitionCreationEventProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCreationEventService.class);

    /**
     * Tags every published server-sent event so listeners can tell transition creation updates
     * apart.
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
     * Gets the result from the repository's newest-transition-first ordering and keeps only the
     * latest transition's events.
     */
    @Override
    @Transactional
    public List<TransitionCreationEvent> getTransitionCreationEvents(Long sourceServerId, String sourceClusterId) {
        List<TransitionCreationEvent> logs = transitionCreationEventRepository.findAllBySourceClusterIdOrderByTransitionIdDesc(SourceClusterPK.builder()
                .sourceServerId(sourceServerId)
                .clusterId(sourceClusterId)
                .build());

        if (CollectionUtils.isNotEmpty(logs)) {
            // With transition ids [7, 7, 5] the first element gives 7, so only the two events of
            // transition 7 remain.
            Long latestTransitionId = logs.get(0).getTransitionId();
            // Re-sorting by row id restores the order in which steps were saved, because the query
            // ordered only by transition.
            return logs.stream()
                    .filter(log -> Objects.equals(log.getTransitionId(), latestTransitionId))
                    .sorted(Comparator.comparing(TransitionCreationEvent::getId))
                    .collect(Collectors.toList());
        }

        // An empty result is returned as the repository gave it, with no filtering.
        return logs;
    }

    /**
     * A new transaction commits each step on its own, independent of any transaction the caller
     * has open.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void publishTransitionCreationEvent(Long transitionId, Long sourceServerId, String sourceClusterId,
                                               String message, State state) {
        // Looking up by transition and message first means publishing the same step twice updates
        // one row instead of adding a duplicate.
        TransitionCreationEvent event = transitionCreationEventRepository.findFirstByTransitionIdAndMessage(transitionId, message)
                .orElseGet(() -> transitionCreationEventRepository.saveAndFlush(TransitionCreationEvent.builder()
                        .transitionId(transitionId)
                        .sourceClusterId(SourceClusterPK.builder()
                                .sourceServerId(sourceServerId)
                                .clusterId(sourceClusterId)
                                .build())
                        .message(message)
                        .state(state)
                        .build()));

        // The entity is managed inside this transaction, so the new state is written when it
        // commits, even for a row that already existed.
        event.setState(state);
        applicationEventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(eventType)
                .payload(event)
                .build());
    }

    /**
     * Removes every event of one transition in a separate transaction, whatever the caller's
     * transaction does.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteTransitionCreationEvents(Long transitionId) {
        transitionCreationEventRepository.deleteAllByTransitionId(transitionId);
        // Flushing sends the deletes to the database before this method's transaction ends.
        transitionCreationEventRepository.flush();
    }
}

/*
 * Records progress steps while a transition is being built and serves the newest transition's
 * steps back to readers. Each publish call finds or creates one row per (transition id, message)
 * pair, sets its state and pushes it to listeners as an SSE event of type
 * TRANSITION_CREATION_EVENT. Publishing and deleting run in their own new transactions, so their
 * results commit even if the caller's surrounding transaction later rolls back.
 */
package com.wellerix.migration.cma.master.core.transitions.event_logs;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.transitions.TransitionCreationEventProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Validated
@Service
public class TransitionCreationEventService implements TransitionCreationEventProvider {

    public static final EventType eventType = EventType.TRANSITION_CREATION_EVENT;

    public static final String CREATING_TRANSITION = "Creating transition";

    public static final String CLONING_TRANSITION = "Cloning transition";

    private final ApplicationEventPublisher applicationEventPublisher;

    private final TransitionCreationEventRepository transitionCreationEventRepository;

    public TransitionCreationEventService(ApplicationEventPublisher applicationEventPublisher, TransitionCreationEventRepository transitionCreationEventRepository) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionCreationEventRepository = transitionCreationEventRepository;
    }

    /**
     * The repository returns all of the cluster's events sorted by transition id descending. Only
     * those sharing the first event's transition id are kept, then ordered by id ascending.
     * Example: events (id 7, transition 5), (id 6, transition 5), (id 3, transition 4) give [6,
     * 7].
     */
    @Transactional
    public List<TransitionCreationEvent> getTransitionCreationEvents(Long serverId, String clusterId) {
        List<TransitionCreationEvent> events = transitionCreationEventRepository.findAllByClusterIdOrderByTransitionIdDesc(
                ClusterPK.builder().serverId(serverId).clusterId(clusterId).build()
        );

        if (CollectionUtils.isNotEmpty(events)) {
            // Because of the descending order, element 0 carries the highest transition id.
            Long latestTransitionId = events.get(0).getTransitionId();

            return events.stream()
                    .filter(event -> Objects.equals(event.getTransitionId(), latestTransitionId))
                    .sorted(Comparator.comparing(TransitionCreationEvent::getId))
                    .collect(Collectors.toList());
        }

        // Reached only for an empty result, which is returned unchanged.
        return events;
    }

    /**
     * The same message sent twice, first IN_PROGRESS and then COMPLETED, touches one row. The
     * first call saves and flushes a new row, and the second finds that row and changes its state.
     * The change is written when the new transaction commits, since the entity is managed there.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void publishTransitionCreationEvent(Long transitionId,
                                               Long serverId,
                                               String clusterId,
                                               String message,
                                               State state) {

        TransitionCreationEvent event = transitionCreationEventRepository.findFirstByTransitionIdAndMessage(transitionId, message)
                .orElseGet(() ->
                        transitionCreationEventRepository.saveAndFlush(
                                TransitionCreationEvent.builder()
                                        .transitionId(transitionId)
                                        .clusterId(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build())
                                        .message(message)
                                        .state(state)
                                        .build())
                );
        // This also covers a row that was found rather than newly built, whose stored state may
        // differ from the requested one.
        event.setState(state);

        // The persisted entity itself is the payload, so listeners get its database id.
        this.applicationEventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(eventType)
                        .payload(event)
                        .build()
        );
    }

    /**
     * Runs in its own transaction. Flushing sends the delete statements before the method returns
     * instead of waiting for the commit.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteTransitionCreationEvents(Long transitionId) {
        transitionCreationEventRepository.deleteAllByTransitionId(transitionId);
        transitionCreationEventRepository.flush();
    }
}

/*
 * Stores and broadcasts the progress messages recorded while a transition is created or cloned.
 * publishTransitionCreationEvent reuses the event with the same transition id and message, or
 * saves a new one, and then publishes it as a server-sent event. getTransitionCreationEvents
 * returns only the events of a cluster's newest transition, and deleteTransitionCreationEvents
 * removes a transition's events. Both write methods run in transactions of their own.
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

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
public class TransitionCreationEventService implements TransitionCreationEventProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCreationEventService.class);

    public static final EventType eventType = EventType.TRANSITION_CREATION_EVENT;

    /**
     * Shared message texts. Because publishing looks events up by transition id and message,
     * passing the same constant again updates one event instead of adding another.
     */
    public static final String CREATING_TRANSITION = "Creating transition";

    public static final String CLONING_TRANSITION = "Cloning transition";

    private final ApplicationEventPublisher applicationEventPublisher;

    private final TransitionCreationEventRepository transitionCreationEventRepository;

    public TransitionCreationEventService(ApplicationEventPublisher applicationEventPublisher,
                                          TransitionCreationEventRepository transitionCreationEventRepository) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionCreationEventRepository = transitionCreationEventRepository;
    }

    @Override
    @Transactional
    public List<TransitionCreationEvent> getTransitionCreationEvents(Long serverId, String clusterId) {
        // The repository orders events by transition id descending, so the first element carries
        // the largest id. Only that transition's events are kept and re-sorted by event id
        // ascending. For example, events of transitions 9, 9 and 4 yield the two events of 9,
        // oldest first.
        List<TransitionCreationEvent> events = transitionCreationEventRepository.findAllByClusterIdOrderByTransitionIdDesc(
                ClusterPK.builder().serverId(serverId).clusterId(clusterId).build());
        if (CollectionUtils.isNotEmpty(events)) {
            Long latestTransitionId = events.get(0).getTransitionId();
            return events.stream().filter(event -> Objects.equals(event.getTransitionId(), latestTransitionId))
                    .sorted(Comparator.comparing(TransitionCreationEvent::getId))
                    .collect(Collectors.toList());
        }
        // An empty result is returned unchanged.
        return events;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the event is committed even if the caller's
     * transaction later rolls back.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void publishTransitionCreationEvent(Long transitionId, Long serverId, String clusterId, String message, State state) {
        // A new event is saved and flushed with the given state only when none exists for this
        // transition and message.
        TransitionCreationEvent event = transitionCreationEventRepository.findFirstByTransitionIdAndMessage(transitionId, message)
                .orElseGet(() -> {
                    return transitionCreationEventRepository.saveAndFlush(TransitionCreationEvent.builder()
                            .transitionId(transitionId)
                            .clusterId(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build())
                            .message(message)
                            .state(state)
                            .build());
                });
        // For an event found by the lookup, state is the only field changed; its server and
        // cluster ids stay as first stored.
        event.setState(state);
        // The stored event itself is sent as the payload, tagged with TRANSITION_CREATION_EVENT.
        applicationEventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(eventType)
                .payload(event)
                .build());
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteTransitionCreationEvents(Long transitionId) {
        transitionCreationEventRepository.deleteAllByTransitionId(transitionId);
        // The flush makes the delete statements run before the method returns rather than only at
        // commit.
        transitionCreationEventRepository.flush();
    }
}

/*
 * Records and reports the progress messages of transition creation for one source cluster, grouped
 * into retry rounds by a stored retry count. publishTransitionCreationEvent creates or updates the
 * event for a message in its own committed transaction. It ties that event's retry count to the
 * count on the "Creating transition" event, then publishes the refreshed event as a server-sent
 * event through Spring's publisher. getTransitionCreationEvents reads back only the events of the
 * newest round. The retry count on each row is the state the two methods share.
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

@Service
public class TransitionCreationEventService implements TransitionCreationEventProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCreationEventService.class);

    public static final EventType eventType = EventType.TRANSITION_CREATION_EVENT;
    /**
     * Message that starts a creation attempt; the retry count on its event defines the current
     * round for every other message of the same cluster.
     */
    public static final String creatingTransition = "Creating transition";

    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionCreationEventRepository transitionCreationEventRepository;

    public TransitionCreationEventService(ApplicationEventPublisher applicationEventPublisher, TransitionCreationEventRepository transitionCreationEventRepository) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.transitionCreationEventRepository = transitionCreationEventRepository;
    }

    @Override
    @Transactional
    public List<TransitionCreationEvent> getTransitionCreationEvents(Long sourceServerId, String sourceClusterId) {
        List<TransitionCreationEvent> events = transitionCreationEventRepository.findAllBySourceClusterId(
                SourceClusterPK.builder()
                        .sourceServerId(sourceServerId)
                        .clusterId(sourceClusterId)
                        .build()
        );

        if (CollectionUtils.isNotEmpty(events)) {
                // Keeps only the highest round. For example, rows with retry counts 0, 0, 1 and 1
                // give latestRetry 1, and the two round-1 rows are returned. An empty result is
                // returned unchanged.
                int latestRetry = Collections.max(events, Comparator.comparing(TransitionCreationEvent::getNumberOfRetries)).getNumberOfRetries();
                return events.stream().filter(step -> step.getNumberOfRetries() == latestRetry).collect(Collectors.toList());
        } else {
            return events;
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void publishTransitionCreationEvent(Long sourceServerId, String sourceClusterId, String message, TransitionCreationEvent.State state) {
        // Each event update is committed in its own transaction.

        SourceClusterPK sourceClusterPK = SourceClusterPK.builder()
                .sourceServerId(sourceServerId)
                .clusterId(sourceClusterId)
                .build();
        TransitionCreationEvent event = transitionCreationEventRepository.findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(sourceClusterPK, message).orElse(null);
        TransitionCreationEvent transitionCreatingEvent = transitionCreationEventRepository.findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(sourceClusterPK, creatingTransition).orElse(null);
        // With no "Creating transition" event stored yet, round 0 is assumed.
        int numberOfRetries = transitionCreatingEvent == null ? 0 : transitionCreatingEvent.getNumberOfRetries();

        // A message not yet stored in the current round gets a new row and the older rows stay as
        // history. For example, a message last stored with count 0 while the round is 1 is saved
        // again as a new event with count 1.
        if (event == null || event.getNumberOfRetries() != numberOfRetries) {
            event = transitionCreationEventRepository.saveAndFlush(TransitionCreationEvent.builder()
                    .sourceClusterId(sourceClusterPK)
                    .message(message)
                    .state(state)
                    .numberOfRetries(numberOfRetries)
                    .build()
            );
        } else {
            // The bump happens only on the "Creating transition" row itself. Every later message
            // of this cluster then sees a higher round and gets a new row on its next publish.
            if (creatingTransition.equals(message) &&
                    TransitionCreationEvent.State.IN_PROGRESS.equals(state) &&
                    (TransitionCreationEvent.State.IN_PROGRESS.equals(event.getState()) || TransitionCreationEvent.State.ERROR.equals(event.getState())
            )) {
                /*
                    A new transition creation started after an in-progress or failed one
                    opens a new retry round.
                 */
                event.setNumberOfRetries(event.getNumberOfRetries() + 1);
            }

            // In all other cases the existing row of the current round is updated in place with
            // the new state.
            event.setState(state);
            transitionCreationEventRepository.saveAndFlush(event);
        }

        // Refreshes the event through the repository after saving, so the payload sent below is
        // the stored entity.
        transitionCreationEventRepository.refresh(event);

        // Listeners receive the event with type TRANSITION_CREATION_EVENT and the event entity as
        // payload, and only after the row has been flushed.
        applicationEventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(eventType)
                        .payload(event)
                        .build()
        );
    }
}

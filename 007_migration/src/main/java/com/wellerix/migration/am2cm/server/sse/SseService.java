/*
 * Keeps the open SSE connections in a shared list and pushes events to them. createStream
 * registers an emitter. sendSseEvent receives every published SseEvent, stores it as the latest
 * and broadcasts it. sendLastSseEvent replays that latest event to the given emitters. Sending
 * runs on a cached thread pool, so callers return at once, and any emitter whose send throws
 * IOException is dropped from the shared list.
 */
package com.wellerix.migration.am2cm.server.sse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class SseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SseService.class);

    /**
     * The list is copy-on-write, so adds and removals from request, callback and pool threads
     * never disturb a forEach already in progress.
     */
    private final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();
    private final ExecutorService nonBlockingService = Executors.newCachedThreadPool();
    /**
     * Volatile, so an event stored by the listener thread is seen by request threads that replay
     * it. It stays null until the first event arrives.
     */
    private volatile SseEvent<?> lastSseEvent = null;

    SseEmitter createStream() {
        SseEmitter emitter  = new SseEmitter();
        emitter.onCompletion(() -> this.emitters.remove(emitter));
        // Completing on timeout fires the onCompletion callback above, which removes the emitter
        // from the list.
        emitter.onTimeout(emitter::complete);
        this.emitters.add(emitter);
        return emitter;
    }

    @EventListener
    public void sendSseEvent(SseEvent<?> sseEvent) {
        this.lastSseEvent = sseEvent;
        this.send(this.emitters, sseEvent);
    }

    void sendLastSseEvent(Collection<SseEmitter> sseEmitters) {
        if(this.lastSseEvent == null) {
            LOGGER.debug("lastSseEvent is NULL!! Nothing can be sent to the client!");
            return;
        }

        this.send(sseEmitters, this.lastSseEvent);
    }

    private void send(Collection<SseEmitter> sseEmitters, SseEvent<?> sseEvent) {
        // The loop runs on the pool, so the listener or request thread returns before any network
        // write happens.
        this.nonBlockingService.execute(() -> {
            List<SseEmitter> deadEmitters = new ArrayList<>();
            sseEmitters.forEach(emitter -> {
                try {
                    emitter.send(SseEmitter.event()
                            .id(sseEvent.getId().toString())
                            .data(sseEvent.getPayload(), MediaType.APPLICATION_JSON)
                            .name(sseEvent.getEventType())
                            .build());
                } catch (IOException e) {
                    deadEmitters.add(emitter);
                }
            });
            // Failed emitters are pruned from the shared list every time, even when sseEmitters
            // holds only the single replay target.
            emitters.removeAll(deadEmitters);
        });
    }

}

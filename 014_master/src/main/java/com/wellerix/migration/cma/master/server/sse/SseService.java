/*
 * Keeps server-sent event streams for each user and pushes events to them. createStream registers
 * an emitter under the user's entry. sendSseEvent receives application events after commit and
 * sends each one to a single user, or to every connected user. sendLastSseEvent replays the most
 * recent event to a newly opened stream, unless the client's Last-Event-ID already matches it.
 * Every map access happens under one lock, while the writes to clients run on a separate thread
 * pool.
 */
package com.wellerix.migration.cma.master.server.sse;

import com.wellerix.migration.cma.master.commons.security.UserId;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class SseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SseService.class);

    /**
     * Returned for users without an entry; its immutable empty list means a send through it
     * reaches nobody.
     */
    private static final UserSseEmitter EMPTY_USER_SSE_EMITTER = new UserSseEmitter();

    /**
     * A plain HashMap, so every access here happens while holding lock; an entry is created on a
     * user's first stream and removed only when a timeout leaves it with no emitters.
     */
    private final Map<UserId, UserSseEmitter> userSseEmitters = new HashMap<>();

    private static class UserSseEmitter {
        private final UserId userId;
        private final List<SseEmitter> sseEmitters;
        /**
         * Volatile because the event listener writes it and a request thread reads it in
         * sendLastSseEvent without taking the lock.
         */
        private volatile SseEvent<?> lastSseEvent = null;

        public UserSseEmitter() {
            this(null, Collections.emptyList());
        }

        private UserSseEmitter(UserId userId) {
            // Copy-on-write because pool threads iterate this list while completion and timeout
            // callbacks remove from it.
            this(userId, new CopyOnWriteArrayList<>());
        }

        private UserSseEmitter(UserId userId, List<SseEmitter> sseEmitters) {
            this.userId = userId;
            this.sseEmitters = sseEmitters;
        }
    }

    /**
     * A pool of threads that creates new threads as needed, but will reuse previously constructed threads when they are available.
     */
    private final ExecutorService nonBlockingService = Executors.newCachedThreadPool();

    private final Lock lock = new ReentrantLock();

    /**
     * Get-or-create and the add of the emitter both run under the lock, so the timeout callback's
     * emptiness check cannot remove the entry between the lookup and the add.
     */
    SseEmitter createStream(UserId userId) {
        try {
            lock.lock();

            UserSseEmitter userSseEmitter = Optional.ofNullable(userSseEmitters.get(userId))
                    .orElseGet(() -> {
                        UserSseEmitter newUserSseEmitter = new UserSseEmitter(userId);
                        userSseEmitters.put(userId, newUserSseEmitter);
                        return newUserSseEmitter;
                    });

            // A timeout of Long.MAX_VALUE keeps the stream open until the client or the container
            // ends it.
            SseEmitter emitter = new SseEmitter(Long.MAX_VALUE);
            // Completion removes only this emitter; the user entry stays, keeping lastSseEvent for
            // a reconnect.
            emitter.onCompletion(() -> userSseEmitter.sseEmitters.remove(emitter));
            emitter.onTimeout(() -> {
                emitter.complete();
                userSseEmitter.sseEmitters.remove(emitter);

                // The lock is taken again because this callback runs later on another thread,
                // after createStream has released it.
                try {
                    lock.lock();
                    if (userSseEmitter.sseEmitters.isEmpty()) {
                        userSseEmitters.remove(userId);
                    }
                } finally {
                    lock.unlock();
                }
            });
            userSseEmitter.sseEmitters.add(emitter);
            LOGGER.debug("registered for sse stream {}", userSseEmitter.userId);
            return emitter;
        } finally {
            lock.unlock();
        }
    }

    /**
     * AFTER_COMMIT holds delivery until the publishing transaction commits, and fallbackExecution
     * also delivers events published outside any transaction, at once.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void sendSseEvent(SseEvent<?> sseEvent) {
        UserId eventUserId = sseEvent.getUserId();

        if (eventUserId != null) {
            boolean isUserConnected = getUserIds()
                    .stream()
                    .anyMatch(userId -> Objects.equals(userId, eventUserId));

            // A targeted event for a user who is not connected is dropped without being stored as
            // lastSseEvent, so a later stream will not replay it.
            if (!isUserConnected) {
                LOGGER.debug("dropped received event because the {} user is not connected", eventUserId);
                return;
            }
        }

        // A null user id means broadcast: with users A and B connected, both get the event and
        // both store it as their last event.
        List<UserId> userIds = new ArrayList<>(eventUserId == null ? getUserIds() : Collections.singletonList(eventUserId));

        if (userIds.isEmpty()) {
            LOGGER.debug("dropped received event because no user connected: {}", sseEvent.getEventType());
        }

        for (UserId userId : userIds) {
            LOGGER.debug("sending event to user {}", userId);
            UserSseEmitter userSseEmitter = getUserSseEmitter(userId);
            // Stored before sending, so a stream opened in the meantime can replay it.
            userSseEmitter.lastSseEvent = sseEvent;
            send(userSseEmitter.sseEmitters, sseEvent);
        }
    }

    private Set<UserId> getUserIds() {
        try {
            lock.lock();
            // Copied under the lock, so callers iterate a snapshot rather than a HashMap that
            // another thread may be changing.
            return Set.copyOf(userSseEmitters.keySet());
        } finally {
            lock.unlock();
        }
    }

    private UserSseEmitter getUserSseEmitter(UserId userId) {
        try {
            lock.lock();
            return Optional.ofNullable(userSseEmitters.get(userId)).orElse(EMPTY_USER_SSE_EMITTER);
        } finally {
            lock.unlock();
        }
    }

    void sendLastSseEvent(Collection<SseEmitter> sseEmitters, UserId userId, String lastEventId) {
        UserSseEmitter userSseEmitter = getUserSseEmitter(userId);
        SseEvent<?> lastSseEvent = userSseEmitter.lastSseEvent;
        if (lastSseEvent == null) {
            LOGGER.debug("lastSseEvent is NULL!! Nothing can be sent to the client!");
            // With nothing sent yet, a placeholder EMPTY_EVENT is sent so that the new stream
            // still receives an initial event.
            lastSseEvent = new SseEvent<>(this, "", EventType.EMPTY_EVENT, userId);
        } else {
            // Ids are compared as strings because the header arrives as text, so a client
            // reconnecting right after the latest event gets no duplicate.
            if (lastSseEvent.getId().toString().equals(lastEventId)) {
                LOGGER.debug("client already received last event {}, skipping replay", lastEventId);
                return;
            }
        }

        // send removes dead emitters from the collection it receives, so it is given a mutable
        // copy.
        send(new ArrayList<>(sseEmitters), lastSseEvent);
    }

    private void send(Collection<SseEmitter> sseEmitters, SseEvent<?> sseEvent) {
        // Writes run on the pool so that the caller, such as the thread finishing a commit, does
        // not wait on slow clients.
        nonBlockingService.execute(() -> {
            List<SseEmitter> deadEmitters = new ArrayList<>();
            Object payload = toJsonSafePayload(sseEvent.getPayload());
            sseEmitters.forEach(emitter -> {
                try {
                    emitter.send(SseEmitter.event()
                            .id(sseEvent.getId().toString())
                            .data(payload, MediaType.APPLICATION_JSON)
                            .name(sseEvent.getEventType().getValue())
                            .build()
                    );
                } catch (IOException e) {
                    LOGGER.trace("added to dead emitters");
                    // A failed write marks the emitter as dead; removing it after the loop keeps
                    // the collection unchanged during forEach.
                    deadEmitters.add(emitter);
                }
            });
            sseEmitters.removeAll(deadEmitters);
        });
    }

    private Object toJsonSafePayload(Object payload) {
        if (payload instanceof String) {
            // A bare string such as "done" becomes {"message":"done"}, so the JSON data is always
            // an object.
            return Map.of("message", payload);
        }
        return payload;
    }
}

/*
 * Keeps a registry of open server-sent event emitters per user and fans published SseEvents out to
 * them. sendSseEvent records each event as the user's last event, then sends it to one user or to
 * every connected user. Sends run on a cached thread pool, and emitters that fail with IOException
 * are dropped afterwards. One lock guards the map, while each user's copy-on-write list is
 * iterated and changed without it.
 */
package com.wellerix.migration.am2cm.server.sse;

import com.wellerix.migration.cma.commons.security.UserId;
import com.wellerix.migration.cma.commons.sse.SseEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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
import org.springframework.context.event.EventListener;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class SseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SseService.class);

    /**
     * Stands in for users with no entry, so lookups never return null. Its list is
     * Collections.emptyList, so sending to it reaches nobody.
     */
    private static final UserSseEmitter EMPTY_USER_SSE_EMITTER = new UserSseEmitter();

    private static class UserSseEmitter {
        private final UserId userId;
        private final List<SseEmitter> sseEmitters;
        /**
         * Written by event-publishing threads without the lock and read when a new stream
         * connects.
         */
        private volatile SseEvent<?> lastSseEvent = null;

        public UserSseEmitter() {
            this(null, Collections.emptyList());
        }

        private UserSseEmitter(UserId userId) {
            this(userId, new CopyOnWriteArrayList<>());
        }

        private UserSseEmitter(UserId userId, List<SseEmitter> sseEmitters) {
            this.userId = userId;
            this.sseEmitters = sseEmitters;
        }
    }

    /**
     * A plain HashMap, so every read and write of it goes through lock.
     */
    private final Map<UserId, UserSseEmitter> userSseEmitters = new HashMap<>();
    private final ExecutorService nonBlockingService = Executors.newCachedThreadPool();
    private Lock lock = new ReentrantLock();

    /**
     * Creates the user's entry on first connect and adds a new emitter, all under the lock, so two
     * concurrent first connects for one user share one entry.
     */
    SseEmitter createStream(UserId userId) {
        try {
            lock.lock();
            var userSseEmitter = Optional.ofNullable(userSseEmitters.get(userId))
                    .orElseGet(() -> {
                        var newUserSseEmitter = new UserSseEmitter(userId);
                        userSseEmitters.put(userId, newUserSseEmitter);
                        return newUserSseEmitter;
                    });
            var emitter = new SseEmitter();
            // Completion only removes the emitter. The user's entry stays in the map even when its
            // list becomes empty.
            emitter.onCompletion(() -> userSseEmitter.sseEmitters.remove(emitter));
            // On timeout the emitter is completed and removed, and the user's entry is dropped
            // once no emitters remain.
            emitter.onTimeout(() -> {
                emitter.complete();
                userSseEmitter.sseEmitters.remove(emitter);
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

    @EventListener
    public void sendSseEvent(SseEvent<?> sseEvent) {
        var eventUserId = sseEvent.getUserId();
        // With a user id, the event is dropped unless that user has an entry. Without one, it is
        // broadcast to every connected user.
        if (eventUserId != null) {
            boolean isUserConnected = getUserIds().stream()
                    .anyMatch(userId -> Objects.equals(userId, eventUserId));
            if (!isUserConnected) {
                LOGGER.debug("dropped received event because the {} user is not connected", eventUserId);
                return;
            }
        }
        var userIds = new ArrayList<>(eventUserId == null ? getUserIds() : Collections.singletonList(eventUserId));
        for (UserId userId : userIds) {
            LOGGER.debug("sending event to user {}", userId);
            var userSseEmitter = getUserSseEmitter(userId);
            // The event is recorded before sending, so sendLastSseEvent can replay it to a later
            // stream.
            userSseEmitter.lastSseEvent = sseEvent;
            send(userSseEmitter.sseEmitters, sseEvent);
        }
    }

    private Set<UserId> getUserIds() {
        try {
            lock.lock();
            // snapshot taken under the lock so callers never iterate the live map
            return new HashSet<>(userSseEmitters.keySet());
        } finally {
            lock.unlock();
        }
    }

    private UserSseEmitter getUserSseEmitter(UserId userId) {
        try {
            lock.lock();
            return Optional.ofNullable(userSseEmitters.get(userId))
                    .orElse(EMPTY_USER_SSE_EMITTER);
        } finally {
            lock.unlock();
        }
    }

    void sendLastSseEvent(Collection<SseEmitter> sseEmitters, UserId userId) {
        var userSseEmitter = getUserSseEmitter(userId);
        // Nothing is replayed for a user who has received no event since the entry was created.
        if (userSseEmitter.lastSseEvent == null) {
            LOGGER.debug("lastSseEvent is NULL!! Nothing can be sent to the client!");
            return;
        }
        send(sseEmitters, userSseEmitter.lastSseEvent);
    }

    private void send(Collection<SseEmitter> sseEmitters, SseEvent<?> sseEvent) {
        // Sending runs on the thread pool, so the caller returns before any emitter is written.
        nonBlockingService.execute(() -> {
            List<SseEmitter> deadEmitters = new ArrayList<>();
            sseEmitters.forEach(emitter -> {
                try {
                    emitter.send(SseEmitter.event()
                            .id(sseEvent.getId().toString())
                            .data(sseEvent.getPayload(), MediaType.APPLICATION_JSON)
                            .name(sseEvent.getEventType().getValue())
                            .build());
                } catch (IOException ioException) {
                    deadEmitters.add(emitter);
                }
            });
            // Each failed emitter is removed from every user's list, because the passed collection
            // does not say which user owns it.
            deadEmitters.forEach(dead -> getUserIds().forEach(id -> getUserSseEmitter(id).sseEmitters.remove(dead)));
        });
    }

}

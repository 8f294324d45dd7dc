package com.wellerix.migration.cma.server.sse;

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

/**
 * Implementation of the Server Side Event Bus
 * <p>
 * All the {@link SseEvent} which are published via {@link ApplicationEventPublisher} will be broadcasted
 * to web clients via the {@link SseService}
 * <p>
 */
@Service
public class SseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SseService.class);

    /**
     * Fallback returned for users without an entry. Its emitter list is an immutable empty list,
     * so sending to it reaches no client.
     */
    private static final UserSseEmitter EMPTY_USER_SSE_EMITTER = new UserSseEmitter();

    //it is possible for a user to have more than an open tab so this State will store by each user
    private final Map<UserId, UserSseEmitter> userSseEmitters = new HashMap<>();

    private static class UserSseEmitter {

        private final UserId userId;

        /**
         * Copy-on-write, so a send on the executor thread can iterate while completion or timeout
         * callbacks remove emitters.
         */
        private final List<SseEmitter> sseEmitters;

        private volatile SseEvent<?> lastSseEvent = null;

        public UserSseEmitter() {
            this(null, Collections.emptyList());
        }

        private UserSseEmitter(UserId userId) {
            this(
                    userId,
                    new CopyOnWriteArrayList<>());
        }

        private UserSseEmitter(
                UserId userId,
                List<SseEmitter> sseEmitters
        ) {
            this.userId = userId;
            this.sseEmitters = sseEmitters;
        }

    }

    /**
     * Sends run on pooled threads so a slow client never blocks the event publisher. Threads are
     * created on demand.
     */
    private final ExecutorService nonBlockingService = Executors.newCachedThreadPool();

    /**
     * Guards access to the non thread-safe {@link HashMap}. <p>
     * see {@link SseService#createStream}, {@link SseService#getUserIds}, {@link SseService#getUserSseEmitter}
     */
    private Lock lock = new ReentrantLock();

    /**
     * once application starts up it will start listening to whether or not new users on web were connected.
     * If so, then it will connect server side event to the channel for a specific user by {@link UserId}. <p>
     * <p>
     * Whenever the client either closed the connection or had the connection timed out it gets removed from
     * the {@link List<SseEmitter>}
     *
     * @param userId - user id that subscribes to the SSE Event stream
     *
     * @return the created SseEmitter
     */
    SseEmitter createStream(UserId userId) {
        try {
            lock.lock();
            // Get-or-create runs under the lock, so concurrent connects from one user share a
            // single entry.
            final var userSseEmitter = Optional.ofNullable(userSseEmitters.get(userId))
                    .orElseGet(() -> {
                        final var createdUserSseEmitter = new UserSseEmitter(userId);
                        userSseEmitters.put(userId, createdUserSseEmitter);
                        return createdUserSseEmitter;
                    });

            // No timeout is given, so the MVC default async timeout applies.
            final var emitter = new SseEmitter();

            // Completion only drops the emitter. The user's entry stays, even if its list becomes
            // empty.
            emitter.onCompletion(() -> userSseEmitter.sseEmitters.remove(emitter));
            // When a user's last emitter times out, the user's entry is removed. Events addressed
            // to that user are then dropped until they reconnect.
            emitter.onTimeout(() -> {
                // complete() may also trigger the completion callback. Removing an emitter that is
                // already gone leaves the list unchanged.
                emitter.complete();
                try {
                    lock.lock();
                    userSseEmitter.sseEmitters.remove(emitter);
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
     * Listens all events published by {@link ApplicationEventPublisher}. It will send the event
     * to the web clients of its user, or to every connected web client when the event has no user.
     *
     * @param sseEvent - event sent by the server to the client
     */
    @EventListener
    public void sendSseEvent(SseEvent<?> sseEvent) {
        final var eventUserId = sseEvent.getUserId();
        if (eventUserId != null) {
            // An event for a user with no entry is dropped entirely, and it is not kept as that
            // user's last event either.
            final boolean isUserConnected = getUserIds().stream().anyMatch(userId -> Objects.equals(userId, eventUserId));
            if (!isUserConnected) {
                LOGGER.debug("dropped received event because the {} user is not connected", eventUserId);
                return;
            }
        }

        // A null user id broadcasts to every user that has an entry. The ids are copied into a
        // list before the loop.
        final var userIds = new ArrayList<>(eventUserId == null ? getUserIds() : Collections.singletonList(eventUserId));
        // Only logged. The loop below then has nothing to do.
        if (userIds.isEmpty()) {
            LOGGER.debug("dropped received event because no user connected: {}", sseEvent.getEventType());
        }

        for (var userId : userIds) {
            LOGGER.debug("sending event to user {}", userId);

            // Returns the shared fallback if the user's entry was removed after the ids were
            // listed.
            final var userSseEmitter = getUserSseEmitter(userId);

            //save the last received event for the user, which is required if the same user has other opened tabs
            //and open a new tab, thus the new sse emitter will need to be in the same state as others
            userSseEmitter.lastSseEvent = sseEvent;

            send(userSseEmitter.sseEmitters, sseEvent);
        }
    }

    private Set<UserId> getUserIds() {
        try {
            lock.lock();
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

    /**
     * Sends the user's stored last event to the given emitters only. Nothing is sent if no event
     * was stored or the user has no entry.
     */
    void sendLastSseEvent(Collection<SseEmitter> sseEmitters, UserId userId) {
        final var userSseEmitter = getUserSseEmitter(userId);

        if (userSseEmitter.lastSseEvent == null) {
            LOGGER.debug("lastSseEvent is NULL!! Nothing can be sent to the client!");
            return;
        }

        send(new ArrayList<>(sseEmitters), userSseEmitter.lastSseEvent);
    }

    /**
     * Each emitter receives the event's id, its type value as the SSE name, and its payload as
     * JSON data.
     */
    private void send(Collection<SseEmitter> sseEmitters, SseEvent<?> sseEvent) {
        nonBlockingService.execute(() -> {
            final var deadEmitters = new ArrayList<SseEmitter>();
            sseEmitters.forEach(emitter -> {
                try {
                    emitter.send(SseEmitter.event()
                            .id(sseEvent.getId().toString())
                            .data(sseEvent.getPayload(), MediaType.APPLICATION_JSON)
                            .name(sseEvent.getEventType().getValue())
                            .build());
                } catch (IOException e) {
                    deadEmitters.add(emitter);
                }
            });

            // Emitters whose send threw IOException are removed after the loop, not while
            // iterating.
            sseEmitters.removeAll(deadEmitters);
        });
    }

}

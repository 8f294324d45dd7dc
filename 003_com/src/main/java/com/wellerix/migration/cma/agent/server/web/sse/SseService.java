/*
 * Fans SseEvent application events out to server-sent-event connections. Emitters are grouped per
 * user in a map guarded by one lock; createStream adds them, and timeouts prune them and drop
 * users left with none. sendSseEvent delivers an event to one connected user or to all of them and
 * records it as each user's last event, which sendLastSseEvent replays to a newly opened stream.
 * Writes to emitters run on a thread pool, so the publishing thread does not wait on client I/O.
 */
package com.wellerix.migration.cma.agent.server.web.sse;

import com.wellerix.migration.cma.master.commons.security.UserId;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;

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

	// Fallback for users without a registered stream
	private static final UserSseEmitter EMPTY_USER_SSE_EMITTER = new UserSseEmitter();

	/**
	 * A plain HashMap, so every read and write goes through lock.
	 */
	private final Map<UserId, UserSseEmitter> userSseEmitters = new HashMap<>();

	/**
	 * Per-user state; the copy-on-write list lets callbacks and sender threads iterate and remove
	 * emitters without holding the lock.
	 */
	private static class UserSseEmitter {
		private final UserId userId;
		private final List<SseEmitter> sseEmitters;
		/**
		 * Volatile because the event thread writes it and a request thread reads it in
		 * sendLastSseEvent.
		 */
		private volatile SseEvent<?> lastSseEvent = null;

		public UserSseEmitter() {
			this(null, Collections.emptyList());
		}

		private UserSseEmitter(UserId userId)  {
			this(userId, new CopyOnWriteArrayList<>());
		}

		private UserSseEmitter(UserId userId, List<SseEmitter> sseEmitters) {
			this.userId = userId;
			this.sseEmitters = sseEmitters;
		}
	}

	/**
	 * A cached pool: each send runs on a reused idle thread or a new one.
	 */
	private final ExecutorService nonBlockingService = Executors.newCachedThreadPool();
	private Lock lock = new ReentrantLock();

	SseEmitter createStream(UserId userId) {
		try {
			this.lock.lock();
			UserSseEmitter userSseEmitter =
					Optional.ofNullable(userSseEmitters.get(userId))
							.orElseGet(() -> {
								UserSseEmitter newUserSseEmitter = new UserSseEmitter(userId);
								userSseEmitters.put(userId, newUserSseEmitter);
								return newUserSseEmitter;
							});

			SseEmitter emitter = new SseEmitter();
			// Completion removes only the emitter and leaves the user's map entry, even if empty;
			// only the timeout path below removes the entry.
			emitter.onCompletion(() -> userSseEmitter.sseEmitters.remove(emitter));
			emitter.onTimeout(() -> {
				emitter.complete();
				try {
					this.lock.lock();
					userSseEmitter.sseEmitters.remove(emitter);
					if (userSseEmitter.sseEmitters.isEmpty()) {
						// Once the user is removed, sendSseEvent drops events addressed to that
						// user until a new stream is opened.
						userSseEmitters.remove(userId);
					}
				} finally {
					this.lock.unlock();
				}
			});
			userSseEmitter.sseEmitters.add(emitter);
			LOGGER.debug("registered for sse stream {}", userSseEmitter.userId);
			return emitter;
		} finally {
			this.lock.unlock();
		}
	}

	@EventListener
	public void sendSseEvent(SseEvent<?> sseEvent) {
		UserId eventUserId = sseEvent.getUserId();
		if (eventUserId != null) {
			boolean isUserConnected = getUserIds().stream().anyMatch(userId -> Objects.equals(userId, eventUserId));
			if (!isUserConnected) {
				LOGGER.debug("dropped received event because the {} user is not connected", eventUserId);
				return;
			}
		}

		List<UserId> userIds = new ArrayList<>(eventUserId == null ? getUserIds() : Collections.singletonList(eventUserId));
		// Only logged; the loop below then does nothing.
		if (userIds.isEmpty()) {
			LOGGER.debug("dropped received event because no user connected: {}", sseEvent.getEventType());
		}

		for (UserId userId : userIds) {
			LOGGER.debug("sending event to user {}", userId);
			// If the user disconnected since getUserIds, the shared empty fallback is returned and
			// nothing is sent.
			UserSseEmitter userSseEmitter = getUserSseEmitter(userId);
			userSseEmitter.lastSseEvent = sseEvent;
			send(userSseEmitter.sseEmitters, sseEvent);
		}
	}

	private Set<UserId> getUserIds() {
		try {
			this.lock.lock();
			// A copy taken under the lock, so callers can iterate while streams register or time
			// out.
			return new HashSet<>(userSseEmitters.keySet());
		} finally {
			this.lock.unlock();
		}
	}

	private UserSseEmitter getUserSseEmitter(UserId userId) {
		try {
			this.lock.lock();
			return Optional.ofNullable(userSseEmitters.get(userId)).orElse(EMPTY_USER_SSE_EMITTER);
		} finally {
			this.lock.unlock();
		}
	}

	void sendLastSseEvent(Collection<SseEmitter> sseEmitters, UserId userId) {
		final UserSseEmitter userSseEmitter = getUserSseEmitter(userId);
		SseEvent<?> lastSseEvent = userSseEmitter.lastSseEvent;
		if (lastSseEvent == null) {
			LOGGER.debug("lastSseEvent is NULL!! Nothing can be sent to the client!");
			lastSseEvent = new SseEvent<>(this, "", EventType.EMPTY_EVENT, userId);
		}
		// A mutable copy is passed because send removes failed emitters from the collection it
		// receives.
		send(new ArrayList<>(sseEmitters), lastSseEvent);
	}

	private void send(Collection<SseEmitter> sseEmitters, SseEvent<?> sseEvent) {
		nonBlockingService.execute(() -> {
			List<SseEmitter> deadEmitters = new ArrayList<>();

			// Converted once per event, not once per emitter.
			final Object payload = toJsonSafePayload(sseEvent.getPayload());

			sseEmitters.forEach(emitter -> {
				try {
					emitter.send(
							SseEmitter.event()
									.id(sseEvent.getId().toString())
									.data(payload, MediaType.APPLICATION_JSON)
									.name(sseEvent.getEventType().getValue())

									.build());

				} catch (IOException ex) {
					// Issue sending event to user
					LOGGER.trace("added to dead emitters");
					// An IOException is taken as a gone client; removal waits until after forEach,
					// since removing from an ArrayList during its iteration would throw
					// ConcurrentModificationException.
					deadEmitters.add(emitter);
				}
			});

			sseEmitters.removeAll(deadEmitters);
		});
	}

	private Object toJsonSafePayload(Object payload) {
		// A bare string becomes a JSON object, e.g. "done" is sent as {"message":"done"}; the
		// empty placeholder event becomes {"message":""}.
		if (payload instanceof String) {
			return Map.of("message", payload);
		}
		return payload;
	}
}

/*
 * Wraps a typed payload as a Spring application event and tags it with an EventType and the UserId
 * it concerns.
 */
package com.wellerix.migration.cma.commons.sse;

import com.wellerix.migration.cma.commons.security.UserId;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class SseEvent<T> extends ApplicationEvent {

    /**
     * Set to a fresh random UUID when each instance is built, so even identical arguments give
     * distinct ids.
     */
    private final UUID id = UUID.randomUUID();

    private final T payload;
    private final EventType eventType;
    private final UserId userId;

    @Builder
    public SseEvent(Object source, T payload, EventType eventType, UserId userId) {
        // ApplicationEvent rejects a null source with an exception.
        super(source);
        this.payload = payload;
        this.eventType = eventType;
        this.userId = userId;

    }
}

/*
 * Wraps a typed payload as a Spring ApplicationEvent, tagging it with an EventType, the user it
 * concerns and an id.
 */
package com.wellerix.migration.cma.master.commons.sse;

import com.wellerix.migration.cma.master.commons.security.UserId;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SseEvent<T> extends ApplicationEvent {

    /**
     * Generated per instance, so two events built from identical arguments still get distinct ids.
     */
    private final UUID id = UUID.randomUUID();

    private final T payload;
    private final EventType eventType;

    private final UserId userId;

    @Builder
    public SseEvent(Object source, T payload, EventType eventType, UserId userId) {
        super(source);
        this.payload = payload;
        this.eventType = eventType;
        this.userId = userId;
    }
}

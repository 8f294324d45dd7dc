/*
 * Carries a payload and an event name as a Spring application event. Each instance gets a random
 * UUID at construction, and SseService sends that UUID as the SSE event id. The nested builder
 * collects the source, payload and type, then calls the constructor.
 */
package com.wellerix.migration.am2cm.server.sse;

import java.util.UUID;

import org.springframework.context.ApplicationEvent;

public class SseEvent<T> extends ApplicationEvent {

    /**
     * A new id is made per instance, so every build() call yields a distinct id even when the
     * fields are identical.
     */
    private final UUID id = UUID.randomUUID();
    private final T payload;
    private final String eventType;

    public SseEvent(Object source, T payload, String eventType) {
        // ApplicationEvent throws IllegalArgumentException for a null source, so build() fails
        // here if the builder was used without source().
        super(source);
        this.payload = payload;
        this.eventType = eventType;
    }

    public static <T> SseEventBuilder<T> builder() {
        return new SseEventBuilder<>();
    }

    public UUID getId() {
        return this.id;
    }

    public T getPayload() {
        return this.payload;
    }

    public String getEventType() {
        return this.eventType;
    }


    public static class SseEventBuilder<T> {
        private Object source;
        private T payload;
        private String eventType;

        SseEventBuilder() {
        }

        public SseEventBuilder<T> source(Object source) {
            this.source = source;
            return this;
        }

        public SseEventBuilder<T> payload(T payload) {
            this.payload = payload;
            return this;
        }

        public SseEventBuilder<T> eventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public SseEvent<T> build() {
            return new SseEvent<>(this.source, this.payload, this.eventType);
        }

        public String toString() {
            return "SseEvent.SseEventBuilder(source=" + this.source + ", payload=" + this.payload + ", eventType=" + this.eventType + ")";
        }
    }
}

/*
 * A Spring application event that carries a typed payload and an EventType. Each instance gets a
 * random UUID when it is built, so events with equal payloads still have different ids.
 */
package com.wellerix.migration.cma.commons.sse;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import org.springframework.context.ApplicationEvent;

/**
 * Object representing Server Side Event.
 */
@Getter
public class SseEvent<T> extends ApplicationEvent {

  private final UUID id = UUID.randomUUID();

  private final T payload;

  private final EventType eventType;

  @Builder
  public SseEvent(Object source, T payload, EventType eventType) {
    super(source);
    this.payload = payload;
    this.eventType = eventType;
  }

}

package com.wellerix.migration.cma.commons.sse;

import com.wellerix.migration.cma.commons.security.UserId;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * It includes an id (an unique id of the event),
 * a {@link #eventType},
 * a {@link #payload}
 * and the {@link #userId} of the event.
 */
@Getter
public class SseEvent<T> extends ApplicationEvent {
  
  /**
   * A fresh random id is generated per instance, so two events built from identical arguments
   * still have different ids.
   */
  private final UUID id = UUID.randomUUID();
  private final T payload;
  private final EventType eventType;
  private final UserId userId;

  /**
   * @param source the object on which the event initially occurred (never {@code null})
   */
  @Builder
  public SseEvent(Object source, T payload, EventType eventType, UserId userId) {
    // ApplicationEvent throws IllegalArgumentException on a null source, so the builder must
    // always be given one.
    super(source);
    this.payload = payload;
    this.eventType = eventType;
    this.userId = userId;
  }
}

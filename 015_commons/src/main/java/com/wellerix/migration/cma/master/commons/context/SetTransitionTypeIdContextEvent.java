/*
 * A Spring application event that carries a transition type together with the object that
 * published it; the value is fixed at construction.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetTransitionTypeIdContextEvent extends ApplicationEvent {

  private final TransitionTypes transitionTypeId;

  @Builder
  public SetTransitionTypeIdContextEvent(Object source, TransitionTypes transitionTypeId) {
    super(source);
    this.transitionTypeId = transitionTypeId;
  }
}

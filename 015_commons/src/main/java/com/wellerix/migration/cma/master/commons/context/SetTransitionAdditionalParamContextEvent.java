/*
 * A Spring application event that carries an additional transition parameter together with the
 * object that published it.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetTransitionAdditionalParamContextEvent extends ApplicationEvent {

  private final TransitionAdditionalParam transitionAdditionalParam;

  /**
   * Lombok builds the builder from this constructor, so the builder must also set source, which
   * ApplicationEvent does not accept as null.
   */
  @Builder
  public SetTransitionAdditionalParamContextEvent(Object source, TransitionAdditionalParam transitionAdditionalParam) {
    super(source);
    this.transitionAdditionalParam = transitionAdditionalParam;
  }
}

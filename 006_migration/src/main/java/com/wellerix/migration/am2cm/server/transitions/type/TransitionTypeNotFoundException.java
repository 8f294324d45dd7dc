/*
 * Signals that a transition type could not be found. The three constructors build a message that
 * names nothing, the transition type id, or the transition id, and pass it on to
 * NotFoundException.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionTypeNotFoundException extends NotFoundException {
  public TransitionTypeNotFoundException() {
    super("TransitionType not found!");
  }

  public TransitionTypeNotFoundException(TransitionTypes id) {
    super(String.format("TransitionType (id: %s) not found!", id));
  }

  public TransitionTypeNotFoundException(Long transitionId) {
    super(String.format("TransitionType not found for transition %d!", transitionId));
  }
}

/*
 * Signals a missing plan with a message naming the id, e.g. "Plan with id 7 not found".
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanNotFoundException extends NotFoundException {

  public PlanNotFoundException(final Long id) {
    super("Plan with id %s not found".formatted(id));
  }
}

package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * Exception indicating that target type id,
 * i.e. the type(s) of the existing targets(s)
 * couldn't be found.
 */
public class TargetTypeIdNotFoundException extends NotFoundException {
  /**
   * The message is passed unchanged to NotFoundException, so callers supply the full text.
   */
  public TargetTypeIdNotFoundException(String message) {
    super(message);
  }
}

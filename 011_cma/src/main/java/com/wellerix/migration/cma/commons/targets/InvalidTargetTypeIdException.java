package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

/**
 * Exception thrown when we try to use an invalid target type id (<code>TargetTypeId</code>)
 */
public class InvalidTargetTypeIdException extends ApiException {

  public InvalidTargetTypeIdException(final TargetTypeId targetTypeId) {
    // A null id prints as "TargetTypeId 'null' is invalid!".
    super("TargetTypeId '%s' is invalid!".formatted(targetTypeId));
  }
}

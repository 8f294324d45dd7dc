/*
 * Not-found error for source types, carrying either a generic message or one naming the type, e.g.
 * "Source type (id: X) not found!" for input X.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

public class SourceTypeNotFoundException extends NotFoundException {

  public SourceTypeNotFoundException() {
    super("Source type not found!");
  }

  public SourceTypeNotFoundException(SourceTypeId type) {
    // Delegates with the constant's name, so the typed and string forms give the same message.
    this(type.name());
  }

  public SourceTypeNotFoundException(String type) {
    super("Source type (id: %s) not found!".formatted(type));
  }
}

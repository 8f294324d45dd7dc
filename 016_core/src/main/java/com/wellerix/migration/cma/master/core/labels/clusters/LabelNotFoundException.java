/*
 * Not-found error for a label id, with the id placed in its message.
 */
package com.wellerix.migration.cma.master.core.labels.clusters;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class LabelNotFoundException extends NotFoundException {

  public LabelNotFoundException(Long id) {
    super("Label (id: %d)  not found!".formatted(id));
  }
}

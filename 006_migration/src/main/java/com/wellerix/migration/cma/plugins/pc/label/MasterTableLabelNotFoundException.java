/*
 * Not-found error for a label id. The id is formatted into the message, and a null id prints as
 * "null".
 */
package com.wellerix.migration.cma.plugins.pc.label;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class MasterTableLabelNotFoundException extends NotFoundException {

  public MasterTableLabelNotFoundException(Long id) {
    super(String.format("Label (id: %d)  not found!", id));
  }

}

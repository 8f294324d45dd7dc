/*
 * Signals that a target type could not be resolved. Callers can give no id, an id string, or the
 * id enum, and the enum constructor passes along its constant name.
 */
package com.wellerix.migration.cma.core.targets.types;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

public class TargetTypeNotFoundException extends NotFoundException {

    public TargetTypeNotFoundException() {
        super("Target type not found!");
    }

    public TargetTypeNotFoundException(final TargetTypeId type) {
        this(type.name());
    }

    public TargetTypeNotFoundException(final String type) {
        super("Target type (id: %s) not found!".formatted(type));
    }

}

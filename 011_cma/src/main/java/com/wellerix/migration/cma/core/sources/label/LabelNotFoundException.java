/*
 * Signals a missing label by formatting its id into the message passed to NotFoundException.
 */
package com.wellerix.migration.cma.core.sources.label;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class LabelNotFoundException extends NotFoundException {

    public LabelNotFoundException(Long id) {
        super("Label (id: %d)  not found!".formatted(id));
    }
}

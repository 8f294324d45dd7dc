/*
 * Not-found error for a source type id, carrying whatever message the caller supplies.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceTypeIdNotFoundException extends NotFoundException {

    public SourceTypeIdNotFoundException(String message) {
        super(message);
    }

}

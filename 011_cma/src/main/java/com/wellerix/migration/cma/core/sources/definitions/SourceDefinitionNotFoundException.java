/*
 * A not-found exception for source definitions, with a generic message or one naming the requested
 * type.
 */
package com.wellerix.migration.cma.core.sources.definitions;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

public class SourceDefinitionNotFoundException extends NotFoundException {
    public SourceDefinitionNotFoundException() {
        super("Source definition not found!!");
    }

    /**
     * formatted uses the id's toString, so a null id appears as the text null.
     */
    public SourceDefinitionNotFoundException(SourceTypeId sourceTypeId) {
        super("Source definition not found with sourceType %s!".formatted(sourceTypeId));
    }
}

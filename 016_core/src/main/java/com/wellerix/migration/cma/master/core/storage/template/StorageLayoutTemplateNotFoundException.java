/*
 * Signals that no storage layout template exists for a requested id, and the service throws it
 * from its id lookups.
 */
package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

/**
 * Exception thrown when a {@link com.wellerix.migration.cma.master.commons.domain.storage.StorageLayoutTemplate} is not found.
 */
public class StorageLayoutTemplateNotFoundException extends NotFoundException {

    public StorageLayoutTemplateNotFoundException(final Long id) {
        // String concatenation puts the id into the message as is, so a null id reads as "null".
        super("Storage layout template not found with id: " + id);
    }

}

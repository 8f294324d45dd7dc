/*
 * Thrown when no inventory definition matches a version, or when the definition file cannot be
 * read; the message includes the requested version.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class InventoryDefinitionNotFoundException extends NotFoundException {

    public InventoryDefinitionNotFoundException(String sourceVersion) {
        super("InventoryDefinition not found for sourceVersion %s!!".formatted(sourceVersion));
    }
}

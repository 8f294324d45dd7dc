/*
 * Thrown when no inventory definition entry matches a source version, or when the definition
 * cannot be read; the message embeds that version.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class InventoryDefinitionNotFoundException extends NotFoundException {
    public InventoryDefinitionNotFoundException(String sourceVersion) {
        super("InventoryDefinition not found for sourceVersion %s!!".formatted(sourceVersion));
    }
}

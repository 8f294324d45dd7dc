package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * An exception when the {@link InventoryDefinition} not found for the given version.
 * 
 * 
 */
public class InventoryDefinitionNotFoundException extends NotFoundException {

    /**
     * The version is placed in the message as given, so a null version reads as "null".
     */
    public InventoryDefinitionNotFoundException(String sourceVersion) {
        super(String.format("InventoryDefinition not found for sourceVersion %s!!", sourceVersion));
    }

}

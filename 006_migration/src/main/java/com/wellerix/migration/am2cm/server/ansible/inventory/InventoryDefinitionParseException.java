package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * The Exception for the case when we couldn't parse the inventory definition for a given key.
 * 
 * 
 */
public class InventoryDefinitionParseException extends NotFoundException {

    /**
     * Key is argument 1 and value is argument 2. The quotes keep blank values visible. It extends
     * NotFoundException, so not-found handlers also catch it.
     */
    public InventoryDefinitionParseException(String key, String value) {
        super(String.format("Could not parse the inventory definition for key %1$s!! value='%2$s'", key, value));
    }

}

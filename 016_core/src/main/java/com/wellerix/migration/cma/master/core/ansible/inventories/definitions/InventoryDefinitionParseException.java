/*
 * Reports an inventory definition value that could not be parsed, naming both the key and the
 * value in the message, and is typed as a NotFoundException.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class InventoryDefinitionParseException extends NotFoundException {
    public InventoryDefinitionParseException(String key, String value) {
        super("Could not parse the inventory definition for key %1$s!! value='%2$s'"
                .formatted(key, value));
    }
}

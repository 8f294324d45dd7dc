/*
 * Not-found style exception that reports a key and its raw value; %1$s and %2$s place them by
 * position in the message.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class InventoryDefinitionParseException extends NotFoundException {
    public InventoryDefinitionParseException(String key, String value) {
        super("Could not parse the inventory definition for key %1$s!! value='%2$s'".formatted(key, value));
    }
}

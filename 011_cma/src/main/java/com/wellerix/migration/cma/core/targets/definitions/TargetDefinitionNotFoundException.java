/*
 * Signals that no target definition exists, as a NotFoundException carrying either a fixed message
 * or a message that names the requested TargetTypeId.
 */
package com.wellerix.migration.cma.core.targets.definitions;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

public class TargetDefinitionNotFoundException extends NotFoundException {

    public TargetDefinitionNotFoundException() {
        super("Target definition not found!!");
    }

    public TargetDefinitionNotFoundException(TargetTypeId targetTypeId) {
        // formatted inserts the TargetTypeId's toString output into the message.
        super("Target definition not found with sourceType %s!".formatted(targetTypeId));
    }

}

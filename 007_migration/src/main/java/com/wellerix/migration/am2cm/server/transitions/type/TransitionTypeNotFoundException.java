/*
 * Signals that no transition type exists for a TransitionTypes id, passing NotFoundException a
 * message that names the requested id.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

public class TransitionTypeNotFoundException extends NotFoundException {

    public TransitionTypeNotFoundException(TransitionTypes id) {

        super(String.format("TransitionType (id: %s) not found!", id));
    }
}

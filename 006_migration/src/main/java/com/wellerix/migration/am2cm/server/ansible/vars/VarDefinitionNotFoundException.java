/*
 * Signals that no vars definition matches a requested version, putting that version into a fixed
 * message and optionally keeping the underlying cause.
 */
package com.wellerix.migration.am2cm.server.ansible.vars;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class VarDefinitionNotFoundException extends NotFoundException {
    public static final String ERROR_MESSAGE = "VarsDefinition not found for currentVersion %s!!";

    public VarDefinitionNotFoundException(String currentVersion) {
        super(String.format(ERROR_MESSAGE, currentVersion));
    }

    public VarDefinitionNotFoundException(String currentVersion, Throwable cause) {
        super(String.format(ERROR_MESSAGE, currentVersion), cause);
    }
}

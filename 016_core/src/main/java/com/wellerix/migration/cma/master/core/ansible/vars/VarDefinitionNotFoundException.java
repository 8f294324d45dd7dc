/*
 * Not-found error for a vars definition lookup by version, with the version formatted into the
 * message; the two-argument constructor also keeps the underlying cause, such as a read failure.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class VarDefinitionNotFoundException extends NotFoundException {

    public static final String ERROR_MESSAGE = "VarsDefinition not found for currentVersion %s!!";

    public VarDefinitionNotFoundException(String currentVersion) {
        super(ERROR_MESSAGE.formatted(currentVersion));
    }

    public VarDefinitionNotFoundException(String currentVersion, Throwable cause) {
        super(ERROR_MESSAGE.formatted(currentVersion), cause);
    }

}

package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

/**
 * The exception that indicates that the vars definition for a version does not exist
 */
public class VarDefinitionNotFoundException extends NotFoundException {

    /**
     * The version fills %s as given, so a null version reads "currentVersion null!!".
     */
    public static final String ERROR_MESSAGE = "VarsDefinition not found for currentVersion %s!!";

    /**
     * The constructor of VarDefinitionNotFoundException
     * @param currentVersion the version
     */
    public VarDefinitionNotFoundException(String currentVersion) {
        super(ERROR_MESSAGE.formatted(currentVersion));
    }

    public VarDefinitionNotFoundException(String currentVersion, Throwable cause) {
        super(ERROR_MESSAGE.formatted(currentVersion), cause);
    }
}

/*
 * Not-found exception for the user setting definitions of a given version. Both constructors put
 * the version into ERROR_MESSAGE through %s, so a null version shows as "null", and the second
 * constructor also keeps the cause.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class UserSettingDefinitionNotFoundException extends NotFoundException {

    public static final String ERROR_MESSAGE = "UserSettingsDefinition not found for currentVersion %s!!";

    public UserSettingDefinitionNotFoundException(String currentVersion) {
        super(ERROR_MESSAGE.formatted(currentVersion));
    }

    public UserSettingDefinitionNotFoundException(String currentVersion, Throwable cause) {
        super(ERROR_MESSAGE.formatted(currentVersion), cause);
    }
}

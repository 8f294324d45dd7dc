/*
 * Reports, as a NotFoundException, that no user-setting definition exists for a version.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class UserSettingDefinitionNotFoundException extends NotFoundException {

    /**
     * The single %s takes the version, e.g. 7.1 gives "UserSettingsDefinition not found for
     * currentVersion 7.1!!".
     */
    public static final String ERROR_MESSAGE = "UserSettingsDefinition not found for currentVersion %s!!";

    public UserSettingDefinitionNotFoundException (String currentVersion) {
        super (String.format (UserSettingDefinitionNotFoundException.ERROR_MESSAGE, currentVersion));
    }

    /**
     * Same message, with the underlying failure kept as the cause.
     */
    public UserSettingDefinitionNotFoundException (String currentVersion, Throwable cause) {
        super (String.format (UserSettingDefinitionNotFoundException.ERROR_MESSAGE, currentVersion), cause);
    }

}

/*
 * Not-found error for a version with no user-setting definition; both constructors put the version
 * into the message, and the second also keeps the underlying cause.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class UserSettingDefinitionNotFoundException extends NotFoundException {

  public static final String ERROR_MESSAGE = "UserSettingsDefinition not found for currentVersion %s!!";

  public UserSettingDefinitionNotFoundException(final String currentVersion) {
    super(ERROR_MESSAGE.formatted(currentVersion));
  }

  public UserSettingDefinitionNotFoundException(final String currentVersion, final Throwable cause) {
    super(ERROR_MESSAGE.formatted(currentVersion), cause);
  }

}

package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.properties.VirtualEnvProperties;

/**
 * Util class for Python related actions.
 */
public class PythonUtils {

  public static final String SOURCE_VIRTUAL_ENV_COMMAND = "source %1$s/bin/activate; ";

  /**
   * Creates the command string for sourcing the mentioned virtual env to the current bash session.
   * @param virtualEnv the virtualEnv properties
   * @return the created command string
   */
  public static String createVirtualEnvCommand(VirtualEnvProperties virtualEnv) {
    // A disabled env gives an empty string, so the result can always be prefixed to a bash
    // command.
    if (!virtualEnv.getEnabled()) {
      return "";
    }

    return String.format(SOURCE_VIRTUAL_ENV_COMMAND, virtualEnv.getPath());
  }

}

/*
 * Builds the shell prefix that activates a Python virtual environment.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.properties.VirtualEnvProperties;

public class PythonUtils {
    public static final String SOURCE_VIRTUAL_ENV_COMMAND = "source %1$s/bin/activate; ";

    private PythonUtils() {
    }

    public static String createVirtualEnvCommand(VirtualEnvProperties virtualEnv) {
        // Only an explicit FALSE disables it; a null flag still gives the prefix, for example
        // source /opt/venv/bin/activate; for path /opt/venv.
        if (Boolean.FALSE.equals(virtualEnv.getEnabled())) {
            return "";
        }

        return String.format(SOURCE_VIRTUAL_ENV_COMMAND, virtualEnv.getPath());
    }
}

/*
 * Holds an enabled flag and a path for a Python virtual environment; the flag is a boxed Boolean,
 * so callers must handle null.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface VirtualEnvProperties {

    Boolean getEnabled();
    String getPath();
}

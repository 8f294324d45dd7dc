/*
 * Single getter that returns the nested virtual-environment settings.
 */
package com.wellerix.migration.cma.commons.properties;

public interface AnsiblePythonProperties {

    VirtualEnvProperties getVirtualEnv();

}

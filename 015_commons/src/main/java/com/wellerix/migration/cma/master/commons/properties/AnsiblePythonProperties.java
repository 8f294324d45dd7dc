/*
 * Wraps the Python settings for Ansible, which hold only the virtual environment settings.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface AnsiblePythonProperties {

    VirtualEnvProperties getVirtualEnv();

}

/*
 * Getters for the Ansible environment path, a dev-directory switch, and the Python and collection
 * settings.
 */
package com.wellerix.migration.cma.commons.properties;

public interface AnsibleEnvProperties {

    String getPath();

    boolean isUseDevAnsibleDirs();

    AnsiblePythonProperties getPython();

    AnsibleCollectionsProperties getCollections();

}

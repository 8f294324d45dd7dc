/*
 * Describes the Ansible runtime environment: a path, a flag for dev directories, and nested Python
 * and collections settings.
 */
package com.wellerix.migration.cma.master.commons.properties;

public interface AnsibleEnvProperties {

    String getPath();

    boolean isUseDevAnsibleDirs();

    AnsiblePythonProperties getPython();

    AnsibleCollectionsProperties getCollections();

}

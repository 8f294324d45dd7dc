package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

/**
 * Definitions for the Ansible data directory.
 */
public interface AnsibleDataDirPathProvider {
    /**
     * Returns the data directory path.
     *
     * @param ansibleDataProperties the Ansible data properties
     * @param stringSubstitutor     the variable substitutor instance.
     * @return the data directory path.
     */
    default Path getDataDirPath(AnsibleDataProperties ansibleDataProperties,
                                StringSubstitutor stringSubstitutor) {
        // Substitutes variables in the template and then builds the path. For example, "${x}/data"
        // with x=/srv gives /srv/data.
        return Path.of(stringSubstitutor.replace(getDataDirTemplate(ansibleDataProperties)));
    }

    /**
     * The unsubstituted data directory. Other templates build on this, so overriding it moves the
     * paths derived from it.
     */
    default String getDataDirTemplate(AnsibleDataProperties ansibleDataProperties) {
        return ansibleDataProperties.getPath();
    }

    default Path getCollectionsPath(AnsibleDataProperties defaultAnsibleProperties,
                                    StringSubstitutor pathVariableSubstitutor) {
        return Path.of(pathVariableSubstitutor.replace(getCollectionsPathTemplate(defaultAnsibleProperties)));
    }

    /**
     * Built from getDataDirTemplate, so an override of that method also moves this path.
     */
    default Path getCollectionsPathTemplate(AnsibleDataProperties defaultAnsibleProperties) {
        return Path.of(getDataDirTemplate(defaultAnsibleProperties), defaultAnsibleProperties.getCollectionsDir());
    }

    Path getDataDirPath();
}

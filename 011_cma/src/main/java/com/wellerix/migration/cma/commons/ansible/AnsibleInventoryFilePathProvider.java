/*
 * Resolves the inventory file path by joining the data directory template with the configured
 * inventory file name, then replacing its variables.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.commons.properties.InventoryProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleInventoryFilePathProvider extends AnsibleDataDirPathProvider {
    /**
     * The joined template is turned into a string, and only then are its variables replaced.
     */
    default Path getInventoryFilePath(AnsibleDataProperties sourceAnsibleData, StringSubstitutor pathVariableSubstitutor) {
        return Path.of(pathVariableSubstitutor.replace(
                this.getInventoryFileTemplate(sourceAnsibleData).toString()));
    }

    /**
     * An override of getDataDirTemplate also moves the inventory file, since the file name is
     * joined onto it.
     */
    default Path getInventoryFileTemplate(AnsibleDataProperties ansibleDataProperties) {
        InventoryProperties sourceInventory = ansibleDataProperties.getInventory();
        return Path.of(getDataDirTemplate(ansibleDataProperties), sourceInventory.getFileName());
    }

    Path getInventoryFilePath();
}

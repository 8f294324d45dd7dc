/*
 * Resolves the inventory file as the data directory template joined with the configured inventory
 * file name, with placeholders filled afterwards by the given StringSubstitutor.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.master.commons.properties.InventoryProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleInventoryFilePathProvider extends AnsibleDataDirPathProvider {

  default Path getInventoryFilePath(AnsibleDataProperties sourceAnsibleData, StringSubstitutor sourceStringSubstitutor) {
    // The template Path is turned back into a string so the substitutor sees the full joined path,
    // including placeholders from either part.
    return Path.of(sourceStringSubstitutor.replace(getInventoryFileTemplate(sourceAnsibleData).toString()));
  }

  default Path getInventoryFileTemplate(AnsibleDataProperties ansibleDataProperties) {
    final InventoryProperties inventoryProperties = ansibleDataProperties.getInventory();
    return Path.of(getDataDirTemplate(ansibleDataProperties), inventoryProperties.getFileName());
  }

  Path getInventoryFilePath();
}

/*
 * Resolves the extra-vars file by joining the data path from the properties with the configured
 * file name, then filling placeholders through the given StringSubstitutor.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.master.commons.properties.ExtraVarProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleExtraVarsPathProvider {

  default Path getExtraVarsFilePath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    return Path.of(sourceStringSubstitutor.replace(getExtraVarsFilePathTemplate(ansibleDataProperties).toString()));
  }

  default Path getExtraVarsFilePathTemplate(AnsibleDataProperties ansibleDataProperties) {
    final ExtraVarProperties extraVarProperties = ansibleDataProperties.getExtraVar();
    // Reads getPath directly rather than getDataDirTemplate, so an override of that method does
    // not move this file.
    return Path.of(ansibleDataProperties.getPath(), extraVarProperties.getFileName());
  }

  Path getExtraVarsFilePath();
}

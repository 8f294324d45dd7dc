/*
 * Resolves the Ansible data directory and its collections subdirectory: a template is taken from
 * the properties, then the given StringSubstitutor fills its placeholders and Path.of builds the
 * result.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleDataDirPathProvider {

  default Path getDataDirPath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    return Path.of(sourceStringSubstitutor.replace(getDataDirTemplate(ansibleDataProperties)));
  }

  default String getDataDirTemplate(AnsibleDataProperties ansibleDataProperties) {
    return ansibleDataProperties.getPath();
  }

  default Path getCollectionsPath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    return Path.of(sourceStringSubstitutor.replace(getCollectionsPathTemplate(ansibleDataProperties)));
  }

  /**
   * Built from getDataDirTemplate, so an override of that method also moves this path.
   */
  default Path getCollectionsPathTemplate(AnsibleDataProperties ansibleDataProperties) {
    // Placeholders stay unresolved here; getCollectionsPath substitutes the joined string, so a
    // template ${root}/data with collections dir col becomes ${root}/data/col before substitution.
    return Path.of(getDataDirTemplate(ansibleDataProperties), ansibleDataProperties.getCollectionsDir());
  }

  Path getDataDirPath();
}

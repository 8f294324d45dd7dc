/*
 * Resolves two group-vars locations, each built first as an unresolved template and then passed
 * through a StringSubstitutor. The source location sits under the environment path. The target
 * location sits under the data directory template, so it follows any override of
 * getDataDirTemplate.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.properties.GroupVarsProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleGroupVarsPathProvider extends AnsibleDataDirPathProvider {

  default Path getSrcGroupVarsPath(AnsibleEnvProperties ansibleEnvProperties,
      AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    // Substitution runs on the joined path, so placeholders in either the environment path or the
    // configured source subpath are resolved in one pass.
    return Path.of(sourceStringSubstitutor.replace(
        getSrcGroupVarsPathTemplate(ansibleEnvProperties, ansibleDataProperties)));
  }

  default Path getSrcGroupVarsPathTemplate(AnsibleEnvProperties ansibleEnvProperties,
      AnsibleDataProperties ansibleDataProperties) {
    final GroupVarsProperties groupVarsProperties = ansibleDataProperties.getGroupVars();
    return Path.of(ansibleEnvProperties.getPath(), groupVarsProperties.getSrcGroupVarsPath());
  }

  default Path getGroupVarsPath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor sourceStringSubstitutor) {
    return Path.of(sourceStringSubstitutor.replace(getGroupVarsPathTemplate(ansibleDataProperties)));
  }

  default Path getGroupVarsPathTemplate(AnsibleDataProperties ansibleDataProperties) {
    final GroupVarsProperties groupVarsProperties = ansibleDataProperties.getGroupVars();
    // Example: a data template ${root}/data and a group-vars path gv yield ${root}/data/gv before
    // substitution.
    return Path.of(getDataDirTemplate(ansibleDataProperties), groupVarsProperties.getPath());
  }

  Path getSrcGroupVarsPath();

  Path getGroupVarsPath();
}

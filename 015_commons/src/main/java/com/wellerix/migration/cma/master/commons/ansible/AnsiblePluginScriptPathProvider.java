/*
 * Resolves the plugin script path by substituting placeholders in the environment path itself,
 * appending no subdirectory or file name.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsiblePluginScriptPathProvider {

  default Path getPluginScriptPath(AnsibleEnvProperties ansibleEnvProperties, StringSubstitutor substitutor) {
    return Path.of(substitutor.replace(ansibleEnvProperties.getPath()));
  }

  Path getPluginScriptPath();
}

/*
 * Binds one environment configuration, one set of default Ansible properties and one path
 * substitutor, so callers can ask for each Ansible path without arguments. Every getter forwards
 * to the matching default method inherited from the provider interfaces. Each call rebuilds the
 * path from the stored objects, and nothing is cached.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.properties.DefaultAnsibleProperties;

import java.nio.file.Path;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;

public class DefaultAnsiblePathProvider implements AnsiblePathProvider,
    AnsibleSshKeyFilePathProvider {

  private final AnsibleEnvProperties ansibleEnvProperties;
  private final DefaultAnsibleProperties defaultAnsibleProperties;
  /**
   * Shared by every getter, so all paths are resolved against the same variable values.
   */
  private final StringSubstitutor pathVariableSubstitutor;

  /**
   * Stored and exposed through the generated getter; none of the path getters here read it.
   */
  @Getter
  private final String cmaRootDir;

  public DefaultAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
      DefaultAnsibleProperties defaultAnsibleProperties, String cmaRootDir, StringSubstitutor pathVariableSubstitutor) {
    this.ansibleEnvProperties = ansibleEnvProperties;
    this.defaultAnsibleProperties = defaultAnsibleProperties;
    this.cmaRootDir = cmaRootDir;
    this.pathVariableSubstitutor = pathVariableSubstitutor;
  }

  @Override
  public Path getDataDirPath() {
    return getDataDirPath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getExtraVarsFilePath() {
    return getExtraVarsFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getInventoryFilePath() {
    return getInventoryFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getLogDirPath() {
    return getLogDirPath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getSshKeyFilePath() {
    // Resolves to the overload taking DefaultAnsibleProperties, which reads the SSH settings from
    // the same properties object.
    return getSshKeyFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getCollectionInstallOutputFilePath() {
    return getCollectionInstallOutputFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getCollectionInstallErrorFilePath() {
    return getCollectionInstallErrorFilePath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getSrcGroupVarsPath() {
    // Besides getPluginScriptPath, this is the only getter that needs the environment properties,
    // because the source group vars sit under the environment path.
    return getSrcGroupVarsPath(ansibleEnvProperties, defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getGroupVarsPath() {
    return getGroupVarsPath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getCollectionsPath() {
    return getCollectionsPath(defaultAnsibleProperties, pathVariableSubstitutor);
  }

  @Override
  public Path getPluginScriptPath() {
    return getPluginScriptPath(ansibleEnvProperties, pathVariableSubstitutor);
  }
}

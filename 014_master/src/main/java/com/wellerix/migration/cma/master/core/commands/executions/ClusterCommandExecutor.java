/*
 * Supplies the source-cluster details that the base executor needs for one command execution: the
 * cluster class it serves, the variables for path substitution, and where output, errors and
 * Ansible data go. The variables are filled only for a ClusterCommandExecution. The output and
 * error files come from the same substitutor and source-data settings and differ only in file
 * name.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import lombok.experimental.SuperBuilder;

import org.apache.commons.text.StringSubstitutor;

/**
 * Executes commands against source clusters.
 */
@SuperBuilder
public class ClusterCommandExecutor extends BaseClusterCommandExecutor {
  @Override
  public String getClusterClassId() {
    return ClusterClassId.SOURCE.name();
  }

  @Override
  protected Map<String, String> getClusterSpecificVars(CommandExecution commandExecution) {
    Map<String, String> clusterVars = Collections.emptyMap();

    // Any other execution type gets no source variables from here, so the source id and execution
    // id placeholders are not supplied by this executor.
    if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
      // The managed cluster id must be non-null because toString is called on it. Map.of also
      // rejects null values.
      clusterVars =
          Map.of(
              PathUtils.PathVariables.SOURCE_ID.value,
              clusterCommandExecution.getManagedClusterId().toString(),
              PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value,
              String.valueOf(commandExecution.getId()));
    }
    return clusterVars;
  }

  @Override
  protected File getOutputFile(StringSubstitutor substitutor) {
    return FileUtils.getSourceLogFile(substitutor, "cluster-scan.out", ansibleProperties.getSourceData());
  }

  @Override
  protected File getErrorFile(StringSubstitutor substitutor) {
    return FileUtils.getSourceLogFile(substitutor, "cluster-scan.err", ansibleProperties.getSourceData());
  }

  @Override
  protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
    return ansibleProperties.getSourceData().getPath();
  }
}

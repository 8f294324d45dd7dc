/*
 * Target-specific variant of the generic cluster command executor, built on
 * TargetCommandExecutionService and the TargetServerAction type. Each override supplies one
 * target-specific value to the inherited executor: the TARGET class id, the target and execution
 * ids as path variables, and output, error and data locations taken from the target data section
 * of the Ansible properties.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;
import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.commons.server_actions.TargetServerAction;
import com.wellerix.migration.cma.commons.utils.FileUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.core.commands.executions.ClusterCommandExecutor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.text.StringSubstitutor;

public class TargetCommandExecutor extends ClusterCommandExecutor<TargetCommandExecution, TargetServerAction> {

  public TargetCommandExecutor(TargetCommandExecutionService targetCommandExecutionService,
                               ApplicationProperties applicationProperties,
                               ClusterCommandService clusterCommandService,
                               ServerActionFactory serverActionFactory,
                               ObjectMapper objectMapper,
                               @Nullable VaultConfigProvider vaultConfigProvider) {

    // TargetServerAction.class tells the parent which server action type to use for target runs.
    super(targetCommandExecutionService, TargetServerAction.class, applicationProperties, clusterCommandService,
        serverActionFactory, objectMapper, vaultConfigProvider);
  }

  @Override
  public String getClusterClassId() {
    return ClusterClassId.TARGET.name();
  }

  @Override
  protected Map<String, String> getClusterSpecificVars(ClusterCommandExecution clusterCommandExecution) {

    // Executions that are not TargetCommandExecution instances get an empty map instead of an
    // error.
    Map<String, String> clusterVars = Collections.emptyMap();
    if (clusterCommandExecution instanceof TargetCommandExecution targetCommandExecution) {
      // Same two keys that generateCommandAnsible adds, so paths resolve to the same directories
      // during generation and during the run.
      clusterVars = Map.of(
          PathUtils.PathVariables.TARGET_ID.name, targetCommandExecution.getTargetId().toString(),
          PathUtils.PathVariables.TARGET_COMMAND_EXECUTION_ID.name, String.valueOf(clusterCommandExecution.getId()));
    }
    return clusterVars;
  }

  @Override
  protected File getOutputFile(StringSubstitutor substitutor) {
    // Standard output of the run is written to cluster-scan.out, located through the substitutor
    // and the target data settings of the inherited Ansible properties.
    return FileUtils.getTargetLogFile(substitutor, "cluster-scan.out", ansibleProperties.getTargetData());
  }

  @Override
  protected File getErrorFile(StringSubstitutor substitutor) {
    // Error output goes to cluster-scan.err, resolved the same way as the output file.
    return FileUtils.getTargetLogFile(substitutor, "cluster-scan.err", ansibleProperties.getTargetData());
  }

  @Override
  protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
    // Ansible data for target runs lives under the target data path, not a general data path.
    return ansibleProperties.getTargetData().getPath();
  }

}

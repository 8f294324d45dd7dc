/*
 * Source-cluster flavour of the generic command executor, bound to SourceCommandExecutionService
 * and SourceServerAction. It adds the SOURCE_ID and SOURCE_COMMAND_EXECUTION_ID path variables and
 * names the log files cluster-scan.out and cluster-scan.err under the source data location. It
 * also reports SOURCE as its cluster class.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.commons.server_actions.SourceServerAction;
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

public class SourceCommandExecutor
    extends ClusterCommandExecutor<SourceCommandExecution, SourceServerAction> {

  public SourceCommandExecutor(
      SourceCommandExecutionService targetCommandExecutionService,
      ApplicationProperties applicationProperties,
      ClusterCommandService clusterCommandService,
      ServerActionFactory serverActionFactory,
      ObjectMapper objectMapper,
      @Nullable VaultConfigProvider vaultConfigProvider) {
    super(
        targetCommandExecutionService,
        SourceServerAction.class,
        applicationProperties,
        clusterCommandService,
        serverActionFactory,
        objectMapper,
        vaultConfigProvider);
  }

  @Override
  public String getClusterClassId() {
    return ClusterClassId.SOURCE.name();
  }

  @Override
  protected Map<String, String> getClusterSpecificVars(final ClusterCommandExecution clusterCommandExecution) {
    // An empty map is returned for any execution that is not a SourceCommandExecution. For
    // execution 42 the map holds SOURCE_COMMAND_EXECUTION_ID as "42" and SOURCE_ID as the source
    // id string, the same variables generateCommandAnsible builds in
    // SourceCommandExecutionService.
    Map<String, String> clusterVars = Collections.emptyMap();
    if (clusterCommandExecution instanceof SourceCommandExecution sourceCommandExecution) {
      clusterVars = Map.of(
          PathUtils.PathVariables.SOURCE_ID.name, sourceCommandExecution.getSourceId().toString(),
          PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.name, String.valueOf(clusterCommandExecution.getId()));
    }
    return clusterVars;
  }

  @Override
  protected File getOutputFile(StringSubstitutor substitutor) {
    // Uses the base class ansibleProperties source data settings with the given substitutor.
    return FileUtils.getSourceLogFile(substitutor, "cluster-scan.out", ansibleProperties.getSourceData());
  }

  @Override
  protected File getErrorFile(StringSubstitutor substitutor) {
    return FileUtils.getSourceLogFile(substitutor, "cluster-scan.err", ansibleProperties.getSourceData());
  }

  @Override
  protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
    // Reads the path from the parameter, not from the inherited field.
    return ansibleProperties.getSourceData().getPath();
  }

}

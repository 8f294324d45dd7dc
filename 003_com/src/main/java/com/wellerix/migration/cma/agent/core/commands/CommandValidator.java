/*
 * Stateless checks for incoming command fields; each returns an empty Optional when the value is
 * acceptable and otherwise the matching CommandValidationCode, so callers can collect failures as
 * values.
 */
package com.wellerix.migration.cma.agent.core.commands;

import static com.wellerix.migration.cma.master_agent.v1.CommandValidationCode.VALIDATION_CODE_INVALID_COMMAND_ACTION;
import static com.wellerix.migration.cma.master_agent.v1.CommandValidationCode.VALIDATION_CODE_INVALID_COMMAND_TYPE;
import static com.wellerix.migration.cma.master_agent.v1.CommandValidationCode.VALIDATION_CODE_INVALID_EXECUTION_ID;
import static com.wellerix.migration.cma.master_agent.v1.CommandValidationCode.VALIDATION_CODE_INVALID_MANAGED_CLUSTER_ID;
import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandAction;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.CommandValidationCode;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommandValidator {

  public static Optional<CommandValidationCode> validateExecutionId(long executionId) {
    // Zero is accepted; only negative IDs, such as -1, yield VALIDATION_CODE_INVALID_EXECUTION_ID.
    return executionId >= 0 ? Optional.empty() : of(VALIDATION_CODE_INVALID_EXECUTION_ID);
  }

  public static Optional<CommandValidationCode> validateCommandType(String commandType) {
    // Null, empty and whitespace-only types are all rejected.
    return StringUtils.isNotBlank(commandType) ? Optional.empty() : of(VALIDATION_CODE_INVALID_COMMAND_TYPE);
  }

  public static Optional<CommandValidationCode> validateManagedClusterId(
      ManagedClusterId managedClusterIdRequest,
      Set<ManagedClusterPK> managedClusterIds) {
    // Rebuilds the request's server and cluster IDs as a ManagedClusterPK, so membership in the
    // known set is decided by ManagedClusterPK equality.
    ManagedClusterPK requestedClusterId = ManagedClusterPK.builder()
        .serverId(managedClusterIdRequest.getServerId())
        .clusterId(managedClusterIdRequest.getClusterId())
        .build();
    return managedClusterIds.contains(requestedClusterId) ? Optional.empty()
        : of(VALIDATION_CODE_INVALID_MANAGED_CLUSTER_ID);
  }

  public static Optional<CommandValidationCode> validateCommandAction(String commandAction) {
    // The blank check runs first, so fromString is called only with non-blank text; an action it
    // maps to null is rejected too.
    return (StringUtils.isNotBlank(commandAction) && ClusterCommandAction.fromString(commandAction) != null) ? empty()
        : of(VALIDATION_CODE_INVALID_COMMAND_ACTION);
  }

}

/*
 * Java cluster command that registers an on-premises managed cluster with the Replication Manager
 * API. performCommand accepts only ClusterCommandExecution and delegates to
 * performClusterRegisterCommand, which loads the cluster, builds a copy of its CM server with
 * resolved SERVER credentials, refreshes the source context, registers the cluster through a
 * Replication Manager client and stores the returned CRN. Progress lines are appended to the
 * execution's log along the way, and a null JobKey is returned on every path that does not throw.
 */
package com.wellerix.migration.cma.agent.core.commands;

import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType.ONPREM;
import static com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType.SERVER;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.agent.core.commons.credentials.CredentialMasterClient;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Component
@Slf4j
public class ReplicationManagerClusterRegisterCommand implements ClusterJavaCommand {

  private final ManagedClusterService managedClusterService;
  private final ClusterCommandExecutionService clusterCommandExecutionService;
  private final ClassicClusterProvider classicClusterProvider;
  private final SourceContextManager sourceContextManager;
  private final CredentialMasterClient credentialMasterClient;
  private final ApplicationProperties applicationProperties;
  private final CredentialService credentialService;

  /**
   * The transaction comes from this method's annotation; a call to performClusterRegisterCommand
   * made directly from another bean does not go through it.
   */
  @Override
  @Transactional
  public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
    if (clusterCommandExecution instanceof ClusterCommandExecution executionInstance) {
      return performClusterRegisterCommand(executionInstance, executionInstance.getId());
    }
    // Any other execution type, such as a plain CommandExecution, fails with
    // CommandExecutionException naming its runtime class.
    throw new CommandExecutionException(
        "Not implemented Command Execution Type: " + clusterCommandExecution.getClass().getName());
  }

  public JobKey performClusterRegisterCommand(ClusterCommandExecution executionInstance, Long executionId)
      throws CommandExecutionException {
    ManagedCluster managedCluster = managedClusterService.getManagedCluster(executionInstance.getManagedClusterId());
    ClusterLocationType clusterLocationType = managedCluster.getClusterTypeId().getClusterLocationType();
    // Non-ONPREM clusters are skipped with only a warning: nothing is written to the execution log
    // and no registration or save happens.
    if (clusterLocationType != ONPREM) {
      LOGGER.warn("Not valid cluster type for Replication Manager registration: {}",
          managedCluster.getClusterTypeId().getClusterLocationType());
      return null;
    }

    // The copy carries resolved SERVER credentials that registerCluster receives below; the
    // ManagedCluster's own server object is not changed.
    Server cmServer = getCmServerWithRealPass(managedCluster);

    sourceContextManager.updateSourceContext(managedCluster);

    Credential rmAppCredential = credentialMasterClient.getReplicationmanagerCredential(true);
    // The Replication Manager endpoint URL and username come from this credential and are echoed
    // into the execution log next.
    BasicAuthRestServer authRestServer = new ReplicationManagerUtils().rmApiRestServerFromCredential(rmAppCredential);

    clusterCommandExecutionService.appendLogContents(executionId,
        "%nStart register cluster to RM API server: %s, user: %s".formatted(authRestServer.getServerUrl(),
            authRestServer.getUsername()), null);

    // The client is chosen by location type, which is always ONPREM at this point.
    ReplicationManagerClient rmClient = ReplicationManagerClient.getClientInstance(clusterLocationType);
    String clusterCrn = rmClient.registerCluster(authRestServer, cmServer, applicationProperties.getCm(), null);

    clusterCommandExecutionService.appendLogContents(executionId,
        "%nCluster CRN: %s%nCluster URL: %s%n".formatted(clusterCrn, cmServer.getServerUrl()), null);

    // Persisting the CRN happens only after registerCluster returns; if it throws, nothing is
    // saved and the completion line is not logged.
    classicClusterProvider.saveOnpremClassicCluster(managedCluster, clusterCrn);

    clusterCommandExecutionService.appendLogContents(executionId,
        "\nReplicationManagerClusterRegisterCommand execution completed.\n", null);
    return null;
  }

  /**
   * Copies URL, clusters, host and username from the cluster's server and keeps only SERVER-type
   * credentials, each replaced by the real credential that credentialService returns for its name
   * and type; other credential types and any other Server fields are left out.
   */
  private Server getCmServerWithRealPass(ManagedCluster managedCluster) {
    return Server.builder()
        .serverUrl(managedCluster.getServer().getServerUrl())
        .clusters(managedCluster.getServer().getClusters())
        .host(managedCluster.getServer().getHost())
        .username(managedCluster.getServer().getUsername())
        .credentials(managedCluster.getServer().getCredentials().stream()
            .filter(credential -> credential.getType().equals(SERVER))
            .map(credential -> credentialService.getRealCredential(credential.getName(), credential.getType()))
            .collect(Collectors.toSet()))
        .build();
  }
}

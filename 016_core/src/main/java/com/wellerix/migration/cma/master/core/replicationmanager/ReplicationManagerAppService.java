/*
 * Saves the access credential for the replication manager app and starts registration of chosen
 * managed clusters with it. It also lists the credentials the app can use: one placeholder built
 * from application properties for each REPLICATION_MANAGER service link found on the managed
 * clusters, with the stored credential taking precedence. The two saveClusterJobResponse overloads
 * turn either a cluster job response or an API command into a job command result, then store it
 * against a policy id.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.ReplicationManagerAppAccessView;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCommand;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ReplicationManagerAppService {

    private final CredentialService credentialService;
    private final ManagedClusterService managedClusterService;
    /**
     * Starts the registration of one managed cluster at a time; the register method below calls it
     * once for each selected cluster.
     */
    private final ReplicationManagerAppClusterRegister clusterServiceRmClusterRegister;
    /**
     * Holds the configured app username and password that every placeholder credential reuses.
     */
    private final ApplicationProperties applicationProperties;
    private final RMPolicyProvider rmPolicyProvider;

    @Transactional
    public void registerClustersToReplicationManagerApp(ReplicationManagerAppAccessView replicationManagerAppAccessView) {
        // A null view or a blank app URL ends the call before anything is saved or registered, so
        // there is no credential to key by URL.
        if (replicationManagerAppAccessView == null || StringUtils.isBlank(replicationManagerAppAccessView.getAppUrl())) {
            return;
        }
        // A password still in masked form is not saved, so the stored credential stays as it is;
        // only an unmasked value is written with the URL and username.
        if (!DataMaskingUtils.isMaskedPassword(replicationManagerAppAccessView.getPassword())) {
            credentialService.saveReplicationmanagerCredential(replicationManagerAppAccessView.getAppUrl(),
                    replicationManagerAppAccessView.getUsername(),
                    replicationManagerAppAccessView.getPassword());
        }

        // A null PK list skips registration, and an empty list matches no cluster. Filtering the
        // full managed-cluster list drops any PK with no matching cluster. Each remaining cluster
        // is registered once, with its cluster type id.
        if (replicationManagerAppAccessView.getManagedClusterPKsToRegister()!= null) {
            // clusters registration to RM App
            List<ManagedCluster> managedClusters = managedClusterService.getManagedClusters();
            managedClusters.stream()
                            .filter(managedCluster -> replicationManagerAppAccessView.getManagedClusterPKsToRegister().contains(managedCluster.getManagedClusterId()))
                            .forEach(managedCluster -> clusterServiceRmClusterRegister.startRmClusterRegistration(managedCluster.getManagedClusterId(), managedCluster.getClusterTypeId()));
        }
    }

    @Transactional(readOnly = true)
    public Collection<Credential> getReplicationManagerAppCredentials() {
        // Read-only transaction: clusters and the stored credential are only read here, and the
        // result is built in memory.
        final List<ManagedCluster> managedClusters = managedClusterService.getManagedClusters();

        // Builds one placeholder credential per non-empty REPLICATION_MANAGER service link, keyed
        // by that URL and using the configured app username and password. Services that share the
        // same link yield a single placeholder. A stored credential with the
        // same name then replaces its placeholder, because put overwrites.
        Map<String, Credential> credentials = managedClusters.stream()
                .flatMap(clusterService -> clusterService.getCluster().getServices().stream())
                .filter(service -> "REPLICATION_MANAGER".equals(service.getServiceType()))
                .map(ClusterService::getServiceLink)
                .filter(Objects::nonNull)
                .filter(Predicate.not(String::isEmpty))
                .map(url -> Credential.builder()
                        .name(url)
                        .accessKey(applicationProperties.getRmAppAccess().getUsername())
                        .secretKey(applicationProperties.getRmAppAccess().getPassword())
                        .type(CredentialType.PLACEHOLDER)
                        .build())
                .collect(Collectors.toMap(
                        Credential::getName,
                        Function.identity(),
                        (first, second) -> first
                ));

        // Add replicationmanager credential if present
        Optional.ofNullable(credentialService.getReplicationmanagerCredential(true))
                .ifPresent(credential -> credentials.put(credential.getName(), credential));

        // Returns the map's values: one credential per distinct name, real where a stored
        // credential exists under that name and placeholder otherwise.
        return credentials.values();
    }

    /**
     * The mapper returns an Optional, so a response that maps to nothing is dropped without
     * calling the policy provider.
     */
    public void saveClusterJobResponse(Long rmPolicyId, ClusterJobResponse clusterJobResponse) {
        ReplicationManagerAppMapper.toJobCommandResult(clusterJobResponse)
                .ifPresent(response -> rmPolicyProvider.saveJobCommandResult(rmPolicyId, response));
    }

    /**
     * Same flow as the overload above, for an API command instead of a cluster job response.
     */
    public void saveClusterJobResponse(Long rmPolicyId, ApiCommand apiCommand) {
        ReplicationManagerAppMapper.toJobCommandResult(apiCommand)
                .ifPresent(response -> rmPolicyProvider.saveJobCommandResult(rmPolicyId, response));
    }
}

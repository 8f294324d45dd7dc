/*
 * Defines the calls the migration master makes against Replication Manager: submitting and
 * deleting policies, creating peers and credentials, registering a cluster and reading policy
 * status. It also holds static helpers that pick an implementation. A caller passes the source and
 * target clusters to getReplicationManagerLocation, then passes the resulting location to
 * getClientInstance, which returns one of two shared client objects. getReplicationManagerOrigin
 * decides separately which side hosts Replication Manager, or rejects the setup with a
 * ValidationException whose message points the user to the Settings tab.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.cloud.ReplicationManagerCloudClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationPolicyStatusResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;

import java.util.Collection;
import java.util.List;

/**
 * Interface for Replication Manager (RM) client API.
 * Defines branching method and creation handling when working either on-prem or on Cloud RM.
 */
public interface ReplicationManagerClient {

    /**
     * Interface fields are implicitly public static final, so these two clients are created once
     * when the interface is initialised. getClientInstance hands the same objects to every caller,
     * so any state inside them is shared.
     */
    ReplicationManagerCloudClient REPLICATION_MANAGER_CLOUD_CLIENT = new ReplicationManagerCloudClient();
    ReplicationManagerOnPremClient REPLICATION_MANAGER_ON_PREM_CLIENT = new ReplicationManagerOnPremClient();

    ReplicationPolicyStatusResponse submitReplicationPolicy(BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                                                            RMPolicyView rmPolicyView,
                                                            ClusterRoleType replicationManagerOrigin);

    ReplicationPolicyStatusResponse createPeers(BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                                                ClassicClusterView sourceCluster,
                                                ClassicClusterView targetCluster,
                                                String destinationCredentialName);

    List<ReplicationPolicyStatusResponse> getReplicationStatus(BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                                                               Collection<String> policyNames);

    /**
     * Wraps the single name in a one-element list and returns the first response. List.of throws
     * NullPointerException for a null name. If the implementation returns an empty list, get(0)
     * throws IndexOutOfBoundsException.
     */
    default ReplicationPolicyStatusResponse getReplicationStatus(BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                                                                 String policyName) {
        return getReplicationStatus(replicationManagerAppBasicAuthRestServer, List.of(policyName)).get(0);
    }

    String createCredentialOnCluster(Long sourceCluster,
                                     List<String> clusterServers,
                                     BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                                     String rmCloudToken,
                                     TransitionUserSettingProvider settingProvider);

    String registerCluster(BasicAuthRestServer replicationManagerAppBasicAuthRestServer,
                           Server cmServer,
                           ApplicationProperties.CmProperties cmProperties,
                           String clusterName);

    List<ReplicationPolicyStatusResponse> deletePolicies(BasicAuthRestServer replicationManagerAppBasicAuthRestServer, Collection<RMPolicyView> rmPolicyViews);

    /**
     * The result is ONPREM only when neither cluster is CLOUD; any non-CLOUD location counts as
     * on-prem here. For example, source ONPREM and target CLOUD gives CLOUD, and so does a pair
     * where both are CLOUD.
     */
    static ClusterLocationType getReplicationManagerLocation(ManagedCluster source, ManagedCluster target) {
        return source.getClusterTypeId().getClusterLocationType() != ClusterLocationType.CLOUD
                && target.getClusterTypeId().getClusterLocationType() != ClusterLocationType.CLOUD
                ? ClusterLocationType.ONPREM
                : ClusterLocationType.CLOUD;
    }

    /**
     * A switch on a null enum throws NullPointerException before any branch runs. The default
     * branch covers any enum constant other than CLOUD and ONPREM.
     */
    static ReplicationManagerClient getClientInstance(ClusterLocationType clusterLocationType) {
        return switch (clusterLocationType) {
            case CLOUD -> REPLICATION_MANAGER_CLOUD_CLIENT;
            case ONPREM -> REPLICATION_MANAGER_ON_PREM_CLIENT;
            default -> throw new IllegalArgumentException("Unknown ReplicationManagerType type: " + clusterLocationType);
        };
    }

    /**
     * The checks run in a fixed priority. A configured credential wins first, then a cloud target,
     * then a cloud source, so a pair where both clusters are cloud yields TARGET. When neither
     * cluster is cloud and no credential is given, there is no success path. The two service
     * checks only choose which error message to throw, and the target is checked before the
     * source.
     */
    static ClusterRoleType getReplicationManagerOrigin(ManagedCluster source, ManagedCluster target, Credential rmAppCredential) {
        if (rmAppCredential != null) {
            return ClusterRoleType.RM_HOST;
        }
        if (target.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
            return ClusterRoleType.TARGET;
        }
        if (source.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
            return ClusterRoleType.SOURCE;
        }
        if (isReplicationManagerOnprem(target)) {
            throw new ValidationException("ReplicationManager is on the target cluster, please set the details on the Settings tab.");
        }
        if (isReplicationManagerOnprem(source)) {
            throw new ValidationException("ReplicationManager is on the source cluster, please set the details on the Settings tab");
        }
        throw new ValidationException("Cannot locate ReplicationManager on the source or target cluster, " +
                "and it is not configured at the Settings tab neither");
    }

    /**
     * A cluster counts as hosting Replication Manager when any of its services has the exact
     * service type string "REPLICATION_MANAGER". A cluster with no services yields false.
     */
    private static boolean isReplicationManagerOnprem(ManagedCluster managedCluster) {
        return managedCluster.getCluster().getServices()
                .stream()
                .anyMatch(service -> "REPLICATION_MANAGER".equals(service.getServiceType()));
    }
}

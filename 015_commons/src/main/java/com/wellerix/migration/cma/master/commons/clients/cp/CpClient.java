package com.wellerix.migration.cma.master.commons.clients.cp;

import com.wellerix.cdp.de.model.ServiceSummary;
import com.wellerix.cdp.de.model.VcDescription;
import com.wellerix.cdp.de.model.VcSummary;
import com.wellerix.cdp.environments.model.EnvironmentSummary;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cp.model.CpClusterService;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lookups against the Control Plane. A BasicAuthRestServer carries the Control Plane endpoint URL,
 * with the access key id as user name and the private key as password; the other calls take
 * those three values directly. Failures surface as the SDK's CdpClientException.
 */
public interface CpClient {

    Set<ClusterName> getClusterNames(BasicAuthRestServer restServer, ClusterType clusterType);

    Set<String> getClusterHostnames(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Only the hosts of the named host group.
     */
    Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                  String hostGroupName);

    Set<CpClusterService> getClusterServices(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getRuntimeVersion(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getEnvironmentName(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getCloudPlatform(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterStatus(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Epoch milliseconds.
     */
    Long getClusterCreationDateTime(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterManagerLink(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterManagerHost(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Endpoint URLs by service name.
     */
    Map<String, String> getEndpoints(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getCloudStorageBaseLocation(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterCrn(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * The Replication Manager policies of the named data hub cluster.
     */
    List<Policy> getPolicies(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName);

    List<EnvironmentSummary> listCdeEnvironments(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                                 boolean ignoreTls);

    List<ServiceSummary> getCdeServicesByEnvironment(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                                     String environmentName, boolean ignoreTls);

    List<VcSummary> getCdeVirtualClusters(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                          String serviceId, boolean ignoreTls);

    VcDescription getCdeVirtualClusterApiUrl(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                             String serviceId, String vcId, boolean ignoreTls);

    /**
     * Selects which kind of cluster a lookup describes.
     */
    enum ClusterType {
        DATALAKE,
        DATAHUB
    }
}

/*
 * Declares the lookups made against a CDP control plane about datalake and data hub clusters:
 * names, hosts, runtime version, services and endpoints, environment, storage location, status,
 * CRN and replication policies. Most methods take a ClusterType that says which kind of cluster
 * the name refers to. Only the datalake names, runtime version, services, environment name and
 * storage location lookups have both forms, and policies come only in the key-pair form. In
 * DefaultCpClient, lookups defined for one kind only reject the other with ApiException.
 */
package com.wellerix.migration.cma.commons.clients.cp;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cp.model.CpClusterService;
import com.wellerix.migration.cma.commons.targets.HostInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each lookup comes in two forms: one takes a RestServer, the other takes the CDP endpoint URL
 * plus an access key id and private key directly.
 */
public interface CpClient {

    /**
     * In DefaultCpClient the server's username and password serve as the access key id and the
     * private key.
     */
    Set<String> getDatalakeClusterNames(BasicAuthRestServer restServer);

    Set<String> getDatalakeClusterNames(String cdpEndpointUrl, String accessKeyId, String privateKey);

    String getRuntimeVersion(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getRuntimeVersion(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    Set<CpClusterService> getClusterServices(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    Set<CpClusterService> getClusterServices(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    String getEnvironmentName(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getEnvironmentName(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    String getCloudStorageBaseLocation(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getCloudStorageBaseLocation(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    Set<ClusterName> getClusterNames(BasicAuthRestServer restServer, ClusterType clusterType);

    /**
     * The hostnames of the hosts that getClusterHosts returns for the same arguments, with
     * duplicate names merged.
     */
    Set<String> getClusterHostnames(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Only the hosts of the host group whose name equals hostGroupName exactly.
     */
    Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName, String hostGroupName);

    String getCloudPlatform(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterStatus(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    Long getClusterCreationDateTime(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterManagerLink(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * The host part of the link that getClusterManagerLink returns, or null when there is no link.
     */
    String getClusterManagerHost(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Service name mapped to service URL, with one entry per name.
     */
    Map<String, String> getEndpoints(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    String getClusterCrn(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName);

    /**
     * Takes the endpoint URL and the key pair directly; there is no RestServer form.
     */
    List<Policy> getPolicies(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName);

    /**
     * Selects which kind of cluster a lookup describes. The datalake-only lookups throw ApiException
     * for DATAHUB.
     */
    enum ClusterType {
        DATALAKE,
        DATAHUB
    }
}

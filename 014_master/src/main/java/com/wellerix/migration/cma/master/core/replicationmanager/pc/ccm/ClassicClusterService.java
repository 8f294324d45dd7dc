/*
 * Resolves the classic-cluster record for a registered cluster, keyed by server id, cluster id and
 * location type. It reads the record from the repository and creates it when absent. On-premises
 * records are saved only when a CRN is supplied. Cloud records get their CRN and name from the
 * registered cluster itself when its type maps to a cloud location. Otherwise they come from a
 * control-plane lookup through a CDP_PC API server, using the host's IP address and the
 * transition's datacenter setting. Every lookup by key goes through the private findById wrapper.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc.ccm;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.PCCpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.model.CpClassicCluster;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;

import java.net.UnknownHostException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ClassicClusterService implements ClassicClusterProvider {

    /**
     * Read by ClassicClusterPK in every lookup here and written only when a record is missing.
     */
    private final ClassicClusterRepository classicClusterRepository;
    /**
     * Control-plane client used both for the classic-cluster lookup and for reading a Data Hub
     * cluster's CRN.
     */
    private final PCCpClient pcCpClient;

    /**
     * Supplies per-transition user settings; only the datacenter setting is read here.
     */
    private final TransitionUserSettingProvider transitionUserSettingProvider;

    public ClassicClusterService(
            ClassicClusterRepository classicClusterRepository,
            PCCpClient pcCpClient,
            TransitionUserSettingProvider transitionUserSettingProvider) {
        this.classicClusterRepository = classicClusterRepository;
        this.pcCpClient = pcCpClient;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

    /**
     * Returns the existing ONPREM record when one is found, even if crn is null. When none exists
     * and crn is null it returns null, so callers must handle a null result. A new record takes
     * the given crn and a name from getClusterName, and the find and the save run in one
     * transaction.
     */
    @Transactional
    @Override
    public ClassicCluster saveOnpremClassicCluster(ManagedCluster registeredClassicCluster, String crn) {

        ClassicCluster classicCluster = getClassicCluster(
                new ClassicClusterPK(
                        registeredClassicCluster.getServerId(),
                        registeredClassicCluster.getClusterId(),
                        ClusterLocationType.ONPREM))
                .orElse(null);

        if (classicCluster == null && crn != null) {
            classicCluster = classicClusterRepository.save(
                    ClassicCluster.builder()
                            .serverId(registeredClassicCluster.getServerId())
                            .clusterId(registeredClassicCluster.getClusterId())
                            .clusterLocationType(ClusterLocationType.ONPREM)
                            .name(getClusterName(registeredClassicCluster.getCluster()))
                            .crn(crn)
                            .build());
        }

        return classicCluster;
    }

    /**
     * Builds the key from the registered cluster and the given location, so the same cluster can
     * hold separate ONPREM and CLOUD records.
     */
    @Override
    public Optional<ClassicCluster> getClassicCluster(
            ManagedCluster registeredClassicCluster, ClusterLocationType clusterLocationType) {
        return getClassicCluster(new ClassicClusterPK(
                registeredClassicCluster.getServerId(), registeredClassicCluster.getClusterId(), clusterLocationType));
    }

    /**
     * Prefers the environment name and falls back to the server host with dots turned into
     * underscores; the cluster id follows a dollar sign. For example, host a.b.c with cluster id 7
     * and no environment name gives a_b_c$7.
     */
    private static String getClusterName(Cluster cluster) {
        String envName = cluster.getEnvironmentName() != null
                ? cluster.getEnvironmentName()
                : cluster.getServer().getHost().replace(".", "_");
        return "%s$%s".formatted(envName, cluster.getClusterId());
    }

    /**
     * Always keyed as CLOUD. When nothing is stored, a cluster whose type already maps to CLOUD is
     * described from its own data, with a CRN from getCrn. Any other cluster is resolved through
     * the PC API server by createCloudClassicCluster. Either result is saved before it is
     * returned, inside one transaction.
     */
    @Transactional
    @Override
    public ClassicCluster getOrCreateCloudClassicCluster(ManagedCluster registeredClassicCluster,
            ManagedCluster pcApiServer, Long transitionId) {
        ClassicClusterPK classicClusterPK = new ClassicClusterPK(
                registeredClassicCluster.getServerId(),
                registeredClassicCluster.getClusterId(),
                ClusterLocationType.CLOUD);

        return getClassicCluster(classicClusterPK)
                .orElseGet(() ->
                        classicClusterRepository.save(
                                registeredClassicCluster.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD ?
                                        ClassicCluster.builder()
                                                .serverId(registeredClassicCluster.getServerId())
                                                .clusterId(registeredClassicCluster.getClusterId())
                                                .clusterLocationType(ClusterLocationType.CLOUD)
                                                .name(getClusterName(registeredClassicCluster.getCluster()))
                                                .crn(getCrn(registeredClassicCluster))
                                                .build() :
                                        createCloudClassicCluster(classicClusterPK,
                                                registeredClassicCluster.getCluster().getServer().getHost(), pcApiServer, transitionId)
                        ));
    }

    private ClassicCluster createCloudClassicCluster(ClassicClusterPK classicClusterPK,
            String registeredClassicClusterHost, ManagedCluster pcApiServer, Long transitionId) {
        // Only a CDP_PC API server can answer the control-plane lookup, so other types fail before
        // any host resolution or network call.
        if (pcApiServer.getClusterTypeId() != ClusterTypeId.CDP_PC) {
            throw new ApiException("Create Classic Cluster is not applicable for " + pcApiServer.getClusterTypeId());
        }
        try {
            // Resolving the host may throw UnknownHostException, which is wrapped below. The
            // ApiException for a missing datacenter is not caught here and propagates unchanged.
            String ip = HostUtils.getIpAddress(registeredClassicClusterHost);
            Object datacenter = transitionUserSettingProvider.getUserSettingValue(transitionId, "classic.cluster.datacenter");

            if (datacenter == null) {
                throw new ApiException("Datacenter is null for id %s".formatted(pcApiServer.getClusterId()));
            }

            // The name joins the datacenter setting and the control-plane name with a dollar sign,
            // so dc1 and c1 give dc1$c1. The record is only built here; the caller saves it.
            CpClassicCluster cpClassicCluster = pcCpClient.getCPClassicCluster(BasicAuthRestServerFactory.create(pcApiServer.getServer()), ip, datacenter.toString());
            ClassicCluster classicCluster = ClassicCluster.builder()
                    .clusterId(classicClusterPK.getClusterId())
                    .serverId(classicClusterPK.getServerId())
                    .clusterLocationType(ClusterLocationType.CLOUD)
                    .crn(cpClassicCluster.getCrn())
                    .name("%s$%s".formatted(datacenter, cpClassicCluster.getName()))
                    .build();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Classic Cluster created: {}", classicCluster);
            }
            return classicCluster;
        } catch (UnknownHostException e) {
            throw new ApiException("Failed to initialize Classic Cluster!", e);
        }
    }

    private Optional<ClassicCluster> getClassicCluster(ClassicClusterPK classicClusterPK) {
        return classicClusterRepository.findById(classicClusterPK);
    }

    /**
     * Returns a CRN only for cloud-located types, read as a Data Hub cluster from the cluster's
     * own server, and null otherwise. Its one caller in this class reaches it only on the CLOUD
     * branch.
     */
    private String getCrn(ManagedCluster cluster) {
        if (cluster.getClusterTypeId().getClusterLocationType() == ClusterLocationType.CLOUD) {
            Cluster sourceCluster = cluster.getCluster();

            return pcCpClient.getClusterCrn(BasicAuthRestServerFactory.create(sourceCluster.getServer()),
                    CpClient.ClusterType.DATAHUB, cluster.getClusterId());
        }
        return null;
    }

}

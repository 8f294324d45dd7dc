/*
 * Finds or creates the stored ClassicCluster record for a registered cluster, keyed by server id,
 * cluster id and location type (ONPREM or CLOUD). The on-prem path stores a row only when a CRN is
 * supplied. The cloud path reuses an existing CLOUD row, or builds one and saves it. A cluster
 * that is itself a cloud type gets its CRN from the control plane client. Any other cluster is
 * resolved through the PC API server: its host is turned into an IP and looked up with the
 * transition's datacenter setting. Every lookup goes through the repository's findById with the
 * full key.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc.ccm;

import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType.CLOUD;
import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType.ONPREM;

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
     * Persists and looks up ClassicCluster rows; every read in this class goes through findById
     * with the full composite key.
     */
    private final ClassicClusterRepository classicClusterRepository;
    /**
     * Control plane client that supplies the CRN for cloud clusters and the classic cluster record
     * found by IP and datacenter.
     */
    private final PCCpClient pcCpClient;
    /**
     * Supplies the per-transition "classic.cluster.datacenter" setting that
     * createCloudClassicCluster requires.
     */
    private final TransitionUserSettingProvider transitionUserSettingProvider;

    public ClassicClusterService(ClassicClusterRepository classicClusterRepository,
                                 PCCpClient pcCpClient,
                                 TransitionUserSettingProvider transitionUserSettingProvider) {
        this.classicClusterRepository = classicClusterRepository;
        this.pcCpClient = pcCpClient;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

    /**
     * Returns the existing ONPREM row if there is one, without updating it. Otherwise it saves a
     * new row only when crn is non-null, and returns null when both the row and the crn are
     * missing.
     */
    @Transactional
    public ClassicCluster saveOnpremClassicCluster(ManagedCluster registeredClassicCluster, String crn) {
        ClassicClusterPK pk = new ClassicClusterPK(registeredClassicCluster.getServerId(),
                registeredClassicCluster.getClusterId(),
                ONPREM);
        ClassicCluster classicCluster = getClassicCluster(pk).orElse(null);
        if (classicCluster == null && crn != null) {
            classicCluster = classicClusterRepository.save(ClassicCluster.builder()
                    .serverId(registeredClassicCluster.getServerId())
                    .clusterId(registeredClassicCluster.getClusterId())
                    .clusterLocationType(ONPREM)
                    .name(getClusterName(registeredClassicCluster.getCluster()))
                    .crn(crn)
                    .build());
        }
        return classicCluster;
    }

    /**
     * Looks up by the full key, so a cluster with both an ONPREM and a CLOUD row gives the one of
     * the location type asked for.
     */
    @Override
    public Optional<ClassicCluster> getClassicCluster(ManagedCluster registeredClassicCluster, ClusterLocationType clusterLocationType) {
        return getClassicCluster(new ClassicClusterPK(registeredClassicCluster.getServerId(),
                registeredClassicCluster.getClusterId(), clusterLocationType));
    }

    private static String getClusterName(Cluster cluster) {
        // Without an environment name, the server host name is used instead
        String envName = cluster.getEnvironmentName() != null ? cluster.getEnvironmentName() :
                cluster.getServer().getHost().replace(".", "_");

        // For example, environment "prod" and cluster id "c1" give "prod$c1". With no environment
        // name and host "a.b.com", the result is "a_b_com$c1".
        return "%s$%s".formatted(envName, cluster.getClusterId());
    }

    /**
     * Runs in one transaction, so the lookup and the save happen together. The builder and the
     * remote call only run when no CLOUD row exists yet, because orElseGet defers them.
     */
    @Transactional
    @Override
    public ClassicCluster getOrCreateCloudClassicCluster(ManagedCluster registeredClassicCluster, ManagedCluster pcApiServer, Long transitionId) {
        ClassicClusterPK classicClusterPK = new ClassicClusterPK(registeredClassicCluster.getServerId(), registeredClassicCluster.getClusterId(), CLOUD);
        return getClassicCluster(classicClusterPK).orElseGet(() -> classicClusterRepository.save(
                registeredClassicCluster.getClusterTypeId().getClusterLocationType() == CLOUD ?
                        ClassicCluster.builder()
                                .serverId(registeredClassicCluster.getServerId())
                                .clusterId(registeredClassicCluster.getClusterId())
                                .clusterLocationType(CLOUD)
                                .name(getClusterName(registeredClassicCluster.getCluster()))
                                .crn(getCrn(registeredClassicCluster))
                                .build() :
                        createCloudClassicCluster(classicClusterPK, registeredClassicCluster.getCluster().getServer().getHost(), pcApiServer, transitionId)
        ));
    }

    /**
     * Builds an unsaved CLOUD ClassicCluster; getOrCreateCloudClassicCluster saves it. Every
     * failure path ends in an ApiException: a non-CDP_PC API server, a missing datacenter setting,
     * or a host that cannot be resolved.
     */
    private ClassicCluster createCloudClassicCluster(ClassicClusterPK classicClusterPK,
                                                     String registeredClassicClusterHost,
                                                     ManagedCluster pcApiServer,
                                                     Long transitionId) {
        if (pcApiServer.getClusterTypeId() == ClusterTypeId.CDP_PC) {
            try {
                // The control plane lookup takes an IP rather than the host name. A name that
                // cannot be resolved raises UnknownHostException, which the catch below wraps.
                String ip = HostUtils.getIpAddress(registeredClassicClusterHost);
                Object datacenter = transitionUserSettingProvider.getUserSettingValue(transitionId, "classic.cluster.datacenter");
                // Without a datacenter, the lookup and the name prefix cannot be built, so the
                // method fails here before any remote call.
                if (datacenter == null) {
                    throw new ApiException("Datacenter is null for id %s".formatted(pcApiServer.getClusterId()));
                }
                // Uses basic auth credentials built from the PC API server's own server, not from
                // the registered cluster.
                CpClassicCluster cpClassicCluster = pcCpClient.getCPClassicCluster(BasicAuthRestServerFactory.create(pcApiServer.getServer()), ip, datacenter.toString());

                ClassicCluster classicCluster = ClassicCluster.builder()
                        .clusterId(classicClusterPK.getClusterId())
                        .serverId(classicClusterPK.getServerId())
                        .clusterLocationType(CLOUD)
                        .crn(cpClassicCluster.getCrn())
                        .name("%s$%s".formatted(datacenter, cpClassicCluster.getName()))
                        .build();
                // The guard keeps toString from being called on the built entity when debug
                // logging is off.
                if (log.isDebugEnabled()) {
                    log.debug("Classic Cluster created: {}", classicCluster);
                }
                return classicCluster;
            } catch (UnknownHostException e) {
                throw new ApiException("Failed to initialize Classic Cluster!", e);
            }
        } else {
            throw new ApiException("Create Classic Cluster is not applicable for " + pcApiServer.getClusterTypeId());
        }
    }

    /**
     * Shared by every lookup in this class, so a row is only found for the exact location type in
     * the key.
     */
    private Optional<ClassicCluster> getClassicCluster(ClassicClusterPK classicClusterPK) {
        return classicClusterRepository.findById(classicClusterPK);
    }

    private String getCrn(ManagedCluster cluster) {
        // Returns null for any non-CLOUD type. getOrCreateCloudClassicCluster only calls this on
        // its CLOUD branch.
        if (cluster.getClusterTypeId().getClusterLocationType() != CLOUD) {
            return null;
        }

        Cluster sourceCluster = cluster.getCluster();
        // Asks the control plane for the DATAHUB CRN, using the cluster id and the credentials of
        // the cluster's own server.
        return pcCpClient.getClusterCrn(BasicAuthRestServerFactory.create(sourceCluster.getServer()), CpClient.ClusterType.DATAHUB, cluster.getClusterId());
    }

}

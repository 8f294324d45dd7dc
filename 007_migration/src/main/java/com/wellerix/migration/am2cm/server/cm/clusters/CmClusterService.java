/*
 * Creates and reads CmCluster records that tie clusters on a CM server to Ambari clusters.
 * createCmClusters turns each AmbariCluster into one or more CmCluster entities, attaches the
 * owning CmServer, and saves them through CmClusterRepository. Entities are built in one of two
 * ways. In-place mode reuses the Ambari cluster id and host names. Otherwise the code asks
 * CmClient for the server's cluster names, runtime version, hosts and services. Both paths get
 * user settings from CmUserSettingService. The read and delete methods run in transactions and
 * query the repository by CM server id.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterHost;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterPK;
import com.wellerix.migration.am2cm.server.cm.CmMapper;
import com.wellerix.migration.am2cm.server.cm.client.CmClient;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterPK;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSetting;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSettingService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CmClusterService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CmClusterService.class);

    private final CmClusterRepository cmClusterRepository;
    private final CmUserSettingService cmUserSettingService;
    private final CmClient cmClient;

    public CmClusterService(CmClusterRepository cmClusterRepository, CmUserSettingService cmUserSettingService, CmClient cmClient) {
        this.cmClusterRepository = cmClusterRepository;
        this.cmUserSettingService = cmUserSettingService;
        this.cmClient = cmClient;
    }

    /**
     * This defaults to in-place mode, so no call is made to the CM server.
     */
    public List<CmCluster> createCmClusters(CmServer cmServer, List<AmbariCluster> ambariClusters) {
        return createCmClusters(cmServer, ambariClusters, true);
    }

    /**
     * Each Ambari cluster expands to a list of entities, and the lists are flattened and saved one
     * by one, so the returned list holds the saved instances. For example, two Ambari clusters in
     * in-place mode yield two saved CmClusters.
     */
    public List<CmCluster> createCmClusters(CmServer cmServer, List<AmbariCluster> ambariClusters, boolean inplace) {
        return ambariClusters.stream()
                .map(ambariCluster -> toCmCluster(cmServer, ambariCluster, inplace))
                .flatMap(Collection::stream)
                .map(cmClusterRepository::save)
                .collect(Collectors.toList());
    }

    /**
     * The Ambari key is built once and shared by every CmCluster derived from this Ambari cluster.
     */
    private List<CmCluster> toCmCluster(CmServer cmServer, AmbariCluster ambariCluster, boolean inplace) {
        Long cmServerId = cmServer.getId();
        AmbariClusterPK ambariClusterId = AmbariClusterPK.builder()
                .ambariServerId(ambariCluster.getAmbariServerId())
                .clusterId(ambariCluster.getClusterId())
                .build();

        List<CmCluster> cmClusters;
        // In-place mode makes exactly one CmCluster whose cluster id equals the Ambari cluster id
        // under the CM server id, with hosts copied from the Ambari cluster.
        if (inplace) {
            CmClusterPK cmClusterId = CmClusterPK.builder()
                    .cmServerId(cmServerId)
                    .clusterId(ambariCluster.getClusterId())
                    .build();
            Collection<String> hostNames = ambariCluster.getHosts().stream()
                    .map(AmbariClusterHost::getHostName)
                    .collect(Collectors.toList());

            Set<CmUserSetting> userSettings = cmUserSettingService.toUserSettings(ambariCluster, cmClusterId);
            cmClusters = Collections.singletonList(toCmCluster(ambariClusterId, cmClusterId, hostNames, userSettings));
        } else {
            // Otherwise one CmCluster is made per cluster name reported by the CM server, and each
            // is linked to the same Ambari cluster.
            cmClusters = cmClient.getClusterNames(cmServer).stream()
                    .map(clusterName -> CmClusterPK.builder()
                            .cmServerId(cmServerId)
                            .clusterId(clusterName)
                            .build())
                    .map(cmClusterId -> {
                        // Each CM cluster costs three client calls. The runtime version and
                        // service set feed into the user settings, and the version is also stored
                        // on the entity.
                        String clouderaRuntimeVersion = cmClient.getClouderaRuntimeVersion(cmServer, cmClusterId.getClusterId());
                        Collection<String> hostNames = cmClient.getHostNames(cmServer, cmClusterId.getClusterId());
                        Set<String> clusterServices = cmClient.getClusterServices(cmServer, cmClusterId.getClusterId());
                        Set<CmUserSetting> userSettings = cmUserSettingService.toUserSettings(ambariCluster, cmClusterId, clusterServices, clouderaRuntimeVersion);
                        return toCmCluster(ambariClusterId, cmClusterId, hostNames, userSettings, clouderaRuntimeVersion);
                    })
                    .collect(Collectors.toList());
        }

        // The back-reference to the CmServer is set here, before createCmClusters saves the
        // entities.
        return cmClusters.stream().peek(cmCluster -> cmCluster.setCmServer(cmServer)).collect(Collectors.toList());
    }

    /**
     * In-place clusters are stored with a null runtime version.
     */
    private CmCluster toCmCluster(AmbariClusterPK ambariClusterId, CmClusterPK cmClusterId, Collection<String> hostNames, Set<CmUserSetting> userSettings) {
        return toCmCluster(ambariClusterId, cmClusterId, hostNames, userSettings, null);
    }

    /**
     * The host entities are keyed by the same CM server id and cluster id as the cluster itself.
     */
    private CmCluster toCmCluster(AmbariClusterPK ambariClusterId, CmClusterPK cmClusterId, Collection<String> hostNames, Set<CmUserSetting> userSettings, String clouderaRuntimeVersion) {
        Long cmServerId = cmClusterId.getCmServerId();
        String clusterId = cmClusterId.getClusterId();
        return CmCluster.builder()
                .cmServerId(cmServerId)
                .clusterId(clusterId)
                .ambariServerId(ambariClusterId.getAmbariServerId())
                .ambariClusterId(ambariClusterId.getClusterId())
                .hosts(CmMapper.toCmClusterHosts(hostNames, cmServerId, clusterId))
                .userSettings(userSettings)
                .clouderaRuntimeVersion(clouderaRuntimeVersion)
                .build();
    }

    @Transactional
    public List<CmCluster> getCmClusters(Long cmServerId) {
        return cmClusterRepository.findAllByCmServerId(cmServerId);
    }

    @Transactional
    public CmCluster getCmCluster(Long cmServerId, String clusterId) {
        // The lookup uses the composite key, and a missing row becomes CmClusterNotFoundException
        // carrying both id parts.
        return cmClusterRepository.findById(CmClusterPK.builder().cmServerId(cmServerId).clusterId(clusterId).build())
                .orElseThrow(() -> new CmClusterNotFoundException(cmServerId, clusterId));
    }

    @Transactional
    public void deleteCmClusters(Long cmServerId) {
        LOGGER.debug("deleteCmClusters: {}", cmServerId);
        cmClusterRepository.deleteCmClustersByCmServerId(cmServerId);
    }

    @Transactional
    public List<CmCluster> getCmClusterByAmbariCluster(Long cmServerId, String ambariClusterId) {
        return cmClusterRepository.findAllByCmServerIdAndAmbariClusterId(cmServerId, ambariClusterId);
    }
}

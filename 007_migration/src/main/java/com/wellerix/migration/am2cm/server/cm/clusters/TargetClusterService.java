/*
 * Creates, reads and deletes the target clusters of a target server. Creation maps each source
 * cluster in one of two ways: when target host names are given, it makes one new cluster named
 * after the source cluster; otherwise it makes one cluster for every cluster the target client
 * reports on the server. It then attaches user settings derived from the source cluster and saves
 * each result through the repository. Reads and the delete go straight to repository queries keyed
 * by target server id, and host-name verification delegates to HostUtils. The client service is
 * used only during creation, to discover clusters, hosts and runtime versions on the target
 * server.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingService;
import com.wellerix.migration.am2cm.server.utils.HostUtils;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TargetClusterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetClusterService.class);

    private final TargetClusterRepository targetClusterRepository;
    private final TargetUserSettingService targetUserSettingService;
    private final TargetClientService targetClientService;

    public TargetClusterService(TargetClusterRepository targetClusterRepository,
                                TargetUserSettingService targetUserSettingService,
                                TargetClientService targetClientService) {
        this.targetClusterRepository = targetClusterRepository;
        this.targetUserSettingService = targetUserSettingService;
        this.targetClientService = targetClientService;
    }

    /**
     * Defaults to in-place creation, where each source cluster's own hosts become the target
     * hosts.
     */
    @Transactional
    public List<TargetCluster> createTargetClusters(TargetServer targetServer, List<SourceCluster> sourceClusters) {
        return createTargetClusters(targetServer, sourceClusters, true);
    }

    @Transactional
    public List<TargetCluster> createTargetClusters(TargetServer targetServer,
                                                    List<SourceCluster> sourceClusters,
                                                    boolean inplace) {
        // One source cluster may expand to several target clusters, and all of them are saved
        // within this one transaction. The returned list holds what save returns, in source order.
        // Under Spring's default rollback rules, an unchecked exception from any save or client
        // call rolls back the whole batch.
        return sourceClusters.stream()
                .map(sourceCluster -> toTargetClusters(targetServer, sourceCluster, inplace))
                .flatMap(Collection::stream)
                .map(targetClusterRepository::save)
                .collect(Collectors.toList());
    }

    private List<TargetCluster> toTargetClusters(TargetServer targetServer,
                                                SourceCluster sourceCluster,
                                                boolean inplace) {
        // In place, the source host names are reused. Otherwise the empty list sends the overload
        // below into its discovery branch, so the clusters come from the target server instead of
        // from the source.
        List<String> hostNames = inplace
                ? sourceCluster.getHosts().stream().map(SourceClusterHost::getHostName).collect(Collectors.toList())
                : Collections.emptyList();
        return toTargetClusters(targetServer, sourceCluster, hostNames);
    }

    /**
     * A null or empty targetHostNames list means the clusters are discovered on the target server.
     * A non-empty list creates exactly one cluster per source cluster, with those hosts.
     */
    @Transactional
    public List<TargetCluster> createTargetClusters(TargetServer targetServer,
                                                    List<SourceCluster> sourceClusters,
                                                    List<String> targetHostNames) {
        return sourceClusters.stream()
                .map(sourceCluster -> toTargetClusters(targetServer, sourceCluster, targetHostNames))
                .flatMap(Collection::stream)
                .map(targetClusterRepository::save)
                .collect(Collectors.toList());
    }

    private List<TargetCluster> toTargetClusters(TargetServer targetServer,
                                                 SourceCluster sourceCluster,
                                                 List<String> targetHostNames) {
        Long targetServerId = targetServer.getId();
        // This source key is shared by every target cluster built below, so all of them point back
        // to the same source cluster.
        SourceClusterPK sourceClusterId = SourceClusterPK.builder()
                .sourceServerId(sourceCluster.getSourceServerId())
                .clusterId(sourceCluster.getClusterId()).build();

        List<TargetCluster> targetClusters;

        if (!CollectionUtils.isEmpty(targetHostNames)) {

            TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();

            // Create valid cluster name
            String clusterId = StringUtils.toRootLowerCase(StringUtils.replace(sourceCluster.getClusterId(), " ", "-"));

            // Worked example: source cluster "Sales Cluster" becomes "Sales-Cluster" after the
            // replace and then "sales-cluster", lower-cased with the root locale so the default
            // locale has no effect. Under a private cloud migration the suffix turns it into
            // "sales-cluster-pvc"; other transition types keep the plain name.
            if (transitionTypeId == TransitionTypes.PRIVATE_CLOUD_MIGRATION) {
                // For PVC postfix cluster name
                clusterId += "-pvc";
            }

            TargetClusterPK targetClusterId = TargetClusterPK.builder()
                    .targetServerId(targetServerId)
                    .clusterId(clusterId).build();
            // No runtime version is known for a cluster named from the source, so the
            // four-argument builder leaves it null.
            TargetCluster targetCluster = toTargetCluster(
                    sourceClusterId,
                    targetClusterId,
                    targetHostNames,
                    targetServer);
            // Settings are derived only after the cluster is built, because toUserSettings takes
            // both the source cluster and the new target cluster.
            Set<TargetUserSetting> userSettings = targetUserSettingService.toUserSettings(sourceCluster, targetCluster);
            targetCluster.setUserSettings(userSettings);
            targetClusters = Collections.singletonList(targetCluster);
        } else {
            // Discovery makes one target cluster per cluster name the client returns, each with
            // its own runtime version and host list fetched per cluster. An empty result yields no
            // clusters for this source cluster.
            targetClusters = targetClientService.getClusterNames(targetServer)
                    .stream()
                    .map(clusterName -> TargetClusterPK.builder()
                            .targetServerId(targetServerId)
                            .clusterId(clusterName).build())
                    .map(targetClusterKey -> {
                        String clouderaRuntimeVersion = targetClientService.getRuntimeVersion(targetServer, targetClusterKey.getClusterId());

                        Collection<String> hostNames = targetClientService.getHostNames(targetServer, targetClusterKey.getClusterId());
                        targetClientService.getClusterServices(targetServer, targetClusterKey.getClusterId());

                        TargetCluster targetCluster = toTargetCluster(sourceClusterId, targetClusterKey, hostNames, targetServer, clouderaRuntimeVersion);
                        Set<TargetUserSetting> userSettings = targetUserSettingService.toUserSettings(sourceCluster, targetCluster);
                        targetCluster.setUserSettings(userSettings);

                        return targetCluster;
                    }).collect(Collectors.toList());
        }

        // Sets the target server on every cluster from either branch before they are returned.
        return targetClusters.stream().peek(targetCluster -> targetCluster.setTargetServer(targetServer)).collect(Collectors.toList());
    }

    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId,
                                          TargetClusterPK targetClusterId,
                                          Collection<String> hostNames,
                                          TargetServer targetServer) {
        // Delegates with a null runtime version.
        return toTargetCluster(sourceClusterId, targetClusterId, hostNames, targetServer, null);
    }

    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId,
                                                 TargetClusterPK targetClusterId,
                                                 Collection<String> hostNames,
                                                 TargetServer targetServer,
                                                 String clouderaRuntimeVersion) {
        // The host entities take their keys from the target cluster key, so the cluster and its
        // hosts share the same server id and cluster id.
        Long targetServerId = targetClusterId.getTargetServerId();
        String clusterId = targetClusterId.getClusterId();

        return TargetCluster.builder()
                .targetServerId(targetServerId)
                .clusterId(clusterId)
                .sourceServerId(sourceClusterId.getSourceServerId())
                .sourceClusterId(sourceClusterId.getClusterId())
                .hosts(TargetMapper.toTargetClusterHosts(hostNames, targetServerId, clusterId))
                .clouderaRuntimeVersion(clouderaRuntimeVersion)
                .targetServer(targetServer)
                .build();
    }

    @Transactional
    public List<TargetCluster> getTargetClusters(Long targetServerId) {
        return targetClusterRepository.findAllByTargetServerId(targetServerId);
    }

    /**
     * Looks up by the composite key and throws TargetClusterNotFoundException with both key parts
     * when nothing matches.
     */
    @Transactional
    public TargetCluster getTargetCluster(Long targetServerId, String clusterId) {
        return targetClusterRepository
                .findById(TargetClusterPK
                        .builder()
                        .targetServerId(targetServerId)
                        .clusterId(clusterId)
                        .build())
                .orElseThrow(() -> new TargetClusterNotFoundException(targetServerId, clusterId));
    }

    @Transactional
    public void deleteTargetClusters(Long targetServerId) {
        LOGGER.debug("deleteTargetClusters: {}", targetServerId);
        targetClusterRepository.deleteTargetClustersByTargetServerId(targetServerId);
    }

    /**
     * Several target clusters can share one source cluster after discovery, so this returns a list
     * rather than a single cluster.
     */
    @Transactional
    public List<TargetCluster> getTargetClusterBySourceCluster(Long targetServerId, String sourceClusterId) {

        return targetClusterRepository.findAllByTargetServerIdAndSourceClusterId(targetServerId, sourceClusterId);

    }


    /**
     * Parsing of the raw host-name string is left to HostUtils.getHostnames; no repository or
     * client call is made.
     */
    @Transactional
    public List<String> verifyAndCalculateHostnames(String hostnames) {
        return HostUtils.getHostnames(hostnames);
    }

}

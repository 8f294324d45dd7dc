/*
 * Creates, scans, reads, clones and deletes target clusters that pair a target server with a
 * source cluster, persisting them through TargetClusterRepository. Creation runs from the public
 * createTargetClusters overloads into toTargetClusters, which either builds one cluster from given
 * host names or asks TargetClientService for the server's cluster names; every result is then
 * saved. Scanning fills only fields that are still blank or empty by querying the target server,
 * and user settings come from TargetUserSettingService. The Context and TransitionPluginService
 * fields serve only the runtime support check. Lookups use the composite key of target server id
 * and cluster id.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingService;
import com.wellerix.migration.am2cm.server.plugins.TransitionPluginService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.commons.utils.ParcelUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TargetClusterService implements TargetClusterProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetClusterService.class);

    private final TargetClusterRepository targetClusterRepository;
    private final TargetUserSettingService targetUserSettingService;
    private final TargetClientService targetClientService;
    private final Context context;
    private final TransitionPluginService transitionPluginService;

    public TargetClusterService(TargetClusterRepository targetClusterRepository,
                                TargetUserSettingService targetUserSettingService,
                                TargetClientService targetClientService,
                                Context context,
                                TransitionPluginService transitionPluginService) {
        this.targetClusterRepository = targetClusterRepository;
        this.targetUserSettingService = targetUserSettingService;
        this.targetClientService = targetClientService;
        this.context = context;
        this.transitionPluginService = transitionPluginService;
    }

    /**
     * Defaults to in-place mode, so each target cluster reuses its source cluster's host names.
     */
    @Transactional
    public List<TargetCluster> createTargetClusters(TargetServer targetServer, List<SourceCluster> sourceClusters) {
        return createTargetClusters(targetServer, sourceClusters, true);
    }

    @Transactional
    public List<TargetCluster> createTargetClusters(TargetServer targetServer,
                                                    List<SourceCluster> sourceClusters, boolean inplace) {
        // Each source cluster may yield several target clusters; the lists are flattened and every
        // entity is saved one by one, all within this transaction.
        return sourceClusters.stream()
            .map(sourceCluster -> toTargetClusters(targetServer, sourceCluster, inplace))
            .flatMap(Collection::stream)
            .map(targetClusterRepository::save)
            .collect(Collectors.toList());
    }

    /**
     * In-place mode copies the source cluster's host names; otherwise an empty list routes
     * toTargetClusters to discover clusters on the target server instead.
     */
    private List<TargetCluster> toTargetClusters(TargetServer targetServer,
                                                 SourceCluster sourceCluster,
                                                 boolean inplace) {

        // A source cluster with no hosts also yields an empty list and so takes the discovery path
        // even in in-place mode.
        List<String> hostNames = inplace ? sourceCluster.getHosts().stream()
            .map(SourceClusterHost::getHostName)
            .collect(Collectors.toList()) : Collections.emptyList();

        return toTargetClusters(targetServer, sourceCluster, hostNames);
    }

    /**
     * Same pipeline as the in-place variant, but every source cluster gets the same
     * caller-supplied host list.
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


    /**
     * Chooses between two strategies by whether host names are given: a non-empty list creates
     * exactly one new cluster carrying those hosts, an empty or null list creates one cluster per
     * cluster name the target server reports.
     */
    private List<TargetCluster> toTargetClusters(TargetServer targetServer,
                                                 SourceCluster sourceCluster,
                                                 List<String> targetHostNames) {
        Long targetServerId = targetServer.getId();

        SourceClusterPK sourceClusterId = SourceClusterPK.builder()
            .sourceServerId(sourceCluster.getSourceServerId())
            .clusterId(sourceCluster.getClusterId())
            .build();

        List<TargetCluster> targetClusters;
        if (!CollectionUtils.isEmpty(targetHostNames)) {
            TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();
            // The target cluster id is derived from the source cluster id: spaces become hyphens,
            // then it is lowercased with the root locale, e.g. "Prod Cluster 1" becomes
            // "prod-cluster-1".
            String clusterId = StringUtils.toRootLowerCase(StringUtils.replace(sourceCluster.getClusterId(), " ", "-"));
            // Private cloud migrations get a suffix, so the example above becomes
            // "prod-cluster-1-pvc".
            if (transitionTypeId == TransitionTypes.PRIVATE_CLOUD_MIGRATION) {
                clusterId = clusterId + "-pvc";
            }
            TargetClusterPK targetClusterId = TargetClusterPK.builder()
                .targetServerId(targetServerId)
                .clusterId(clusterId)
                .build();
            TargetCluster targetCluster = toTargetCluster(sourceClusterId, targetClusterId, targetHostNames, targetServer);

            // User settings need the built target cluster, so they are attached after
            // construction.
            Set<TargetUserSetting> userSettings = targetUserSettingService.toUserSettings(sourceCluster, targetCluster);

            targetCluster.setUserSettings(userSettings);

            targetClusters = Collections.singletonList(targetCluster);
        } else {
            // Every discovered cluster is linked to the same source cluster and starts without
            // hosts or runtime version.
            targetClusters = targetClientService.getClusterNames(targetServer)
                .stream()
                .map(clusterName ->
                    TargetClusterPK.builder()
                        .targetServerId(targetServerId)
                        .clusterId(clusterName)
                        .build())
                .map(targetClusterId ->
                    toTargetCluster(sourceClusterId, targetClusterId, Collections.emptyList(), targetServer))
                .collect(Collectors.toList());

            // Only a single discovered cluster is scanned right away; with zero or several,
            // runtime, environment, hosts and settings stay empty until scanTargetCluster is
            // called for each one.
            if(targetClusters.size()==1){
                scanTargetCluster(targetServer, sourceCluster, targetClusters.get(0));
            }
        }

        // Sets the target server reference on every returned cluster before the callers save them.
        return targetClusters.stream()
            .peek(targetCluster -> targetCluster.setTargetServer(targetServer))
            .collect(Collectors.toList());
    }

    /**
     * Loads the stored cluster, throwing TargetClusterNotFoundException if absent, then fills its
     * missing data; as the entity was loaded in this transaction, JPA change tracking writes the
     * changes at commit without an explicit save.
     */
    @Transactional
    public TargetCluster scanTargetCluster(Long targetServerId, String targetClusterId) {
        TargetCluster targetCluster = getTargetCluster(targetServerId, targetClusterId);
        scanTargetCluster(targetCluster.getTargetServer(), targetCluster.getSourceCluster(), targetCluster);
        return targetCluster;
    }

    /**
     * Each of the four parts is fetched from the target server only when it is still blank or
     * empty, so a repeated scan calls the server only for missing data and never overwrites filled
     * values.
     */
    private void scanTargetCluster(TargetServer targetServer,
                                   SourceCluster sourceCluster,
                                   TargetCluster targetCluster) {

        // If either version is blank both are fetched again: the full version is stored as
        // returned and the short version is derived from it by ParcelUtils.
        if(StringUtils.isBlank(targetCluster.getClouderaRuntimeVersion()) ||
            StringUtils.isBlank(targetCluster.getClouderaRuntimeFullVersion()) ) {
            String clouderaRuntimeVersion = targetClientService.getRuntimeVersion(targetServer,
                targetCluster.getClusterId());
            targetCluster.setClouderaRuntimeFullVersion(clouderaRuntimeVersion);
            targetCluster.setClouderaRuntimeVersion(ParcelUtils.getRuntimeVersion(clouderaRuntimeVersion));
        }

        if(StringUtils.isBlank(targetCluster.getEnvironmentName())) {
            String environmentName = targetClientService.getEnvironmentName(targetServer,
                    targetCluster.getClusterId());
            targetCluster.setEnvironmentName(environmentName);
        }

        if(CollectionUtils.isEmpty(targetCluster.getHosts())) {
            Collection<String> hostNames = targetClientService.getHostNames(targetServer,
                targetCluster.getClusterId());
            // Hosts are keyed by the cluster's own server id and cluster id so they belong to this
            // cluster's composite key.
            targetCluster.setHosts(TargetMapper.toTargetClusterHosts(hostNames,
                targetCluster.getTargetServerId(),
                targetCluster.getClusterId()));
        }

        if(CollectionUtils.isEmpty(targetCluster.getUserSettings())) {
            // Settings are derived from the source cluster and the now scanned target cluster, so
            // this step runs last.
            Set<TargetUserSetting> userSettings = targetUserSettingService.toUserSettings(sourceCluster, targetCluster);

            targetCluster.setUserSettings(userSettings);
        }
    }

    /**
     * Accepts a runtime version only if the plugin of the current transition context declares a
     * target cluster definition whose full version equals it exactly; a null version or no match
     * throws TargetClusterRuntimeNotSupportedException.
     */
    private void checkIfRuntimeSupported(String clouderaRuntimeVersion) {

        if(clouderaRuntimeVersion == null) {
            LOGGER.error("The runtime version is NULL!!!");
            throw new TargetClusterRuntimeNotSupportedException();
        }

        PluginId pluginId = context.getTransitionContext().getPluginId();
        TransitionPlugin transitionPlugin = transitionPluginService.getTransitionPlugin(pluginId);

        transitionPlugin.getTargetClusters()
            .stream()
            .filter(targetClusterDefinition -> Objects.equals(targetClusterDefinition.getFullVersion(), clouderaRuntimeVersion))
            .findFirst()
            .orElseThrow(() -> new TargetClusterRuntimeNotSupportedException(clouderaRuntimeVersion));
    }

    /**
     * Builds a cluster with no runtime version; scanning fills it later.
     */
    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId,
                                          TargetClusterPK targetClusterId,
                                          Collection<String> hostNames, TargetServer targetServer) {
        return toTargetCluster(sourceClusterId, targetClusterId, hostNames, targetServer, null);
    }

    /**
     * Copies the key and source cluster ids into a new unsaved entity and builds its hosts under
     * the same target key, so host rows and cluster share one composite id.
     */
    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId,
                                          TargetClusterPK targetClusterId,
                                          Collection<String> hostNames, TargetServer targetServer,
                                          String clouderaRuntimeVersion) {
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

    /**
     * Returns an empty list when the server has no clusters.
     */
    @Transactional
    public List<TargetCluster> getTargetClusters(Long targetServerId) {
        return targetClusterRepository.findAllByTargetServerId(targetServerId);
    }

    /**
     * Looks up by the composite key built from both arguments and throws
     * TargetClusterNotFoundException rather than returning null.
     */
    @Override
    @Transactional
    public TargetCluster getTargetCluster(Long targetServerId, String clusterId) {
        return targetClusterRepository.findById(TargetClusterPK.builder()
            .targetServerId(targetServerId)
            .clusterId(clusterId)
            .build())
            .orElseThrow(() -> new TargetClusterNotFoundException(targetServerId, clusterId));
    }

    /**
     * The debug log records the server id before the bulk delete runs.
     */
    @Transactional
    public void deleteTargetClusters(Long targetServerId) {
        LOGGER.debug("deleteTargetClusters: {}", targetServerId);
        targetClusterRepository.deleteTargetClustersByTargetServerId(targetServerId);

    }

    @Transactional
    public List<TargetCluster> getTargetClusterBySourceCluster(Long targetServerId, String sourceClusterId) {
        return targetClusterRepository.findAllByTargetServerIdAndSourceClusterId(targetServerId, sourceClusterId);
    }

    /**
     * Parsing and validation are left entirely to HostUtils.getHostnames.
     */
    @Transactional
    public List<String> verifyAndCalculateHostnames(String hostnames) {
        return HostUtils.getHostnames(hostnames);
    }

    /**
     * Copies a stored cluster to another target server under the same cluster id. Only the source
     * ids, host names and short runtime version are carried over; the full version, environment
     * name, user settings and target server reference are not set on the copy. An unknown source
     * cluster throws TargetClusterNotFoundException.
     */
    @Transactional
    public TargetCluster cloneTargetCluster(Long targetServerId, String targetClusterId, Long newTargetServerId) {
        TargetCluster targetCluster = getTargetCluster(targetServerId, targetClusterId);

        TargetCluster clonedTargetCluster = targetClusterRepository.saveAndFlush(
            TargetCluster.builder()
                .targetServerId(newTargetServerId)
                .clusterId(targetClusterId)
                .sourceServerId(targetCluster.getSourceServerId())
                .sourceClusterId(targetCluster.getSourceClusterId())
                .hosts(TargetMapper.toTargetClusterHosts(
                    CollectionUtils.isEmpty(targetCluster.getHosts())
                        ? Collections.emptyList()
                        : targetCluster.getHosts().stream()
                            .map(host -> host.getHostName())
                            .collect(Collectors.toList()),
                    newTargetServerId,
                    targetClusterId))
                .clouderaRuntimeVersion(targetCluster.getClouderaRuntimeVersion())
                .build());

        // The copy was flushed by saveAndFlush just before, so refresh works on a row that already
        // exists in the database rather than on a pending insert.
        targetClusterRepository.refresh(clonedTargetCluster);

        return clonedTargetCluster;
    }

}

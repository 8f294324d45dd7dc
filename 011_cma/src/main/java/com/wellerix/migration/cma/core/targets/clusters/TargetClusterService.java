/*
 * Keeps stored target cluster records, each keyed by target server id plus cluster id. It creates
 * them from cluster names, source clusters or explicit host lists, fills or refreshes their
 * attributes from the target client service, and can clone or delete them. Methods that call the
 * target client first publish a SetTargetTypeIdContextEvent carrying the cluster's target type.
 * Creation paths save through the repository. The host update, scan and component-version paths
 * change entities loaded in the same transaction and do not call save themselves. A refresh can
 * end by publishing a component version scan request, and storing the resulting versions publishes
 * an SSE event.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.SetTargetTypeIdContextEvent;
import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterCreationDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterCreationDefinitionType;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.core.plugins.TransitionPluginService;
import com.wellerix.migration.cma.core.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.core.targets.TargetMapper;
import com.wellerix.migration.cma.core.targets.executions.TargetCommandExecRequest;
import com.wellerix.migration.cma.core.targets.model.TargetClusterConfig;
import com.wellerix.migration.cma.core.targets.types.TargetTypeService;
import com.wellerix.migration.cma.core.utils.ClusterServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service behind TargetClusterProvider. Of its methods, only getTargetCluster is marked as
 * an override; the rest are extra operations used through this class directly.
 */
@Service
public class TargetClusterService implements TargetClusterProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetClusterService.class);

    private final TargetClusterRepository targetClusterRepository;
    private final TargetClientService targetClientService;
    /**
     * Read only by checkIfRuntimeSupported, to find the current transition plugin id.
     */
    private final Context context;
    private final TransitionPluginService transitionPluginService;
    private final TargetTypeService targetTypeService;
    /**
     * Carries three kinds of events: the target type context event, the component version scan
     * command request and the SSE version update event.
     */
    private final ApplicationEventPublisher applicationEventPublisher;

    public TargetClusterService(TargetClusterRepository targetClusterRepository,
            TargetClientService targetClientService, Context context, TransitionPluginService transitionPluginService,
            TargetTypeService targetTypeService, ApplicationEventPublisher applicationEventPublisher) {
        this.targetClusterRepository = targetClusterRepository;
        this.targetClientService = targetClientService;
        this.context = context;
        this.transitionPluginService = transitionPluginService;
        this.targetTypeService = targetTypeService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Idempotent for names already stored, because names whose id already exists for this server
     * are skipped. Example: stored clusters {a} and requested names {a, b}: only b is saved, and
     * the result is [a, b].
     */
    @Transactional
    public List<TargetCluster> createInitialTargetClusters(TargetServer targetServer, Set<ClusterName> clusterNames) {
        List<TargetCluster> targetClusters = getTargetClusters(targetServer.getId());

        // Existing clusters are matched on ClusterName.getName only, so a changed display name for
        // an existing id does not update the stored record.
        Set<String> existingClusterNames = targetClusters.stream().map(TargetCluster::getClusterId).collect(Collectors.toSet());
        Long targetServerId = targetServer.getId();
        List<TargetCluster> newTargetClusters = clusterNames.stream()
                .filter(clusterName -> !existingClusterNames.contains(clusterName.getName()))
                .map(clusterName -> TargetCluster.builder()
                        .targetServerId(targetServerId)
                        .clusterId(clusterName.getName())
                        .displayName(clusterName.getDisplayName())
                        .targetServer(targetServer)
                        .build())
                .map(targetClusterRepository::save)
                .collect(Collectors.toList());

        // Stored clusters come first in the result, followed by the newly saved ones in stream
        // order.
        return Stream.concat(targetClusters.stream(), newTargetClusters.stream()).collect(Collectors.toList());
    }


    /**
     * Passes inplace = true, so the source cluster's own host names become the target hosts.
     */
    @Transactional
    @Deprecated
    public List<TargetCluster> createTargetClusters(final TargetServer targetServer, List<SourceCluster> sourceClusters) {
        return createTargetClusters(targetServer, sourceClusters, true);
    }

    @Transactional
    @Deprecated
    public List<TargetCluster> createTargetClusters(final TargetServer targetServer, List<SourceCluster> sourceClusters, boolean inplace) {
        // One source cluster can yield several target clusters in the discovery branch. Each one
        // is saved separately and the lists are flattened into a single result.
        return sourceClusters.stream()
                .map(sourceCluster -> toTargetClusters(targetServer, sourceCluster, inplace))
                .flatMap(List::stream)
                .map(targetClusterRepository::save)
                .collect(Collectors.toList());
    }

    @Deprecated
    private List<TargetCluster> toTargetClusters(TargetServer targetServer, SourceCluster sourceCluster, boolean inplace) {
        // When inplace is false the host list is empty, which sends the delegate into its branch
        // that asks the target for cluster names.
        List<String> hostNames = inplace ? sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName).collect(Collectors.toList()) : Collections.emptyList();
        return toTargetClusters(targetServer, sourceCluster, hostNames);
    }

    @Transactional
    @Deprecated
    public List<TargetCluster> createTargetClusters(TargetServer targetServer, List<SourceCluster> sourceClusters, List<String> targetHostNames) {
        // The same targetHostNames list is used for every source cluster, so each created cluster
        // gets the same host set.
        return sourceClusters.stream()
                .map(sourceCluster -> toTargetClusters(targetServer, sourceCluster, targetHostNames))
                .flatMap(List::stream)
                .map(targetClusterRepository::save)
                .collect(Collectors.toList());
    }

    @Deprecated
    private List<TargetCluster> toTargetClusters(TargetServer targetServer, @Deprecated SourceCluster sourceCluster, List<String> targetHostNames) {
        Long targetServerId = targetServer.getId();

        // The source cluster key is copied onto every target cluster built below as sourceServerId
        // and sourceClusterId.
        SourceClusterPK sourceClusterId = SourceClusterPK.builder()
                .sourceServerId(sourceCluster.getSourceServerId())
                .clusterId(sourceCluster.getClusterId())
                .build();

        List<TargetCluster> targetClusters;
        if (!CollectionUtils.isEmpty(targetHostNames)) {

            TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();
            // Spaces become hyphens and the result is lowercased using the root locale. Example:
            // "Prod Cluster 1" gives "prod-cluster-1", and for PRIVATE_CLOUD_MIGRATION the suffix
            // makes it "prod-cluster-1-pvc".
            String clusterId = StringUtils.toRootLowerCase(StringUtils.replace(sourceCluster.getClusterId(), " ", "-"));
            if (transitionTypeId == TransitionTypes.PRIVATE_CLOUD_MIGRATION) {
                clusterId = clusterId + "-pvc";
            }

            TargetClusterPK targetClusterId = TargetClusterPK.builder()
                    .targetServerId(targetServerId)
                    .clusterId(clusterId)
                    .build();
            TargetCluster targetCluster = toTargetCluster(sourceClusterId, targetClusterId, targetHostNames, targetServer);
            targetClusters = Collections.singletonList(targetCluster);
        } else {
            // Discovery branch: each name reported by the target becomes a cluster with no hosts,
            // keyed by that name.
            targetClusters = targetClientService.getClusterNames(targetServer)
                    .stream().map(clusterName -> TargetClusterPK.builder()
                            .targetServerId(targetServerId)
                            .clusterId(clusterName.getName())
                            .build()).map(targetClusterId -> toTargetCluster(sourceClusterId, targetClusterId, Collections.emptyList(), targetServer))
                    .collect(Collectors.toList());

            // Attributes are scanned only when exactly one cluster is found. With zero or several,
            // the clusters are returned with empty attributes. The scan runs before the caller
            // saves, so the fetched values are saved along with the entity.
            if (targetClusters.size() == 1) {
                scanTargetCluster(targetServer, sourceCluster, targetClusters.get(0));
            }
        }

        return targetClusters.stream()
                .peek(targetCluster -> targetCluster.setTargetServer(targetServer))
                .collect(Collectors.toList());
    }

    /**
     * Every host name of the source cluster becomes a target host. A source cluster with no hosts
     * therefore fails in the delegate with ApiException.
     */
    @Transactional
    public TargetCluster createTargetCluster(TargetServer targetServer, String targetClusterId, SourceCluster sourceCluster) {
        List<String> hostNames = sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName).collect(Collectors.toList());

        return createTargetCluster(targetServer, targetClusterId, hostNames);
    }

    /**
     * Upsert by (targetServerId, targetClusterId). A missing cluster is saved with the id as its
     * display name. An existing cluster keeps its other fields, and only its hosts are reconciled
     * to match the requested names.
     */
    @Transactional
    public TargetCluster createTargetCluster(TargetServer targetServer, String targetClusterId, List<String> targetHostNames) {
        // A null or empty list is rejected before any repository access.
        if (CollectionUtils.isEmpty(targetHostNames)) {
            throw new ApiException("Target hostnames must be specified!");
        }

        Long targetServerId = targetServer.getId();

        TargetClusterPK targetClusterPK = TargetClusterPK.builder()
                .targetServerId(targetServerId)
                .clusterId(targetClusterId)
                .build();

        TargetCluster targetCluster = targetClusterRepository.findById(targetClusterPK).orElse(null);
        if (targetCluster == null) {
            targetCluster = targetClusterRepository.save(TargetCluster.builder()
                    .targetServerId(targetServerId)
                    .clusterId(targetClusterId)
                    .displayName(targetClusterId)
                    .targetServer(targetServer)
                    .hosts(TargetMapper.toTargetClusterHosts(targetHostNames, targetServerId, targetClusterId))
                    .build());
        } else {
            // Update existing target cluster hosts
            Set<TargetClusterHost> existingClusterHosts = targetCluster.getHosts();
            // Host names are compared with equals, so matching is exact and case-sensitive.
            // Example: stored {h1, h2} and requested [h2, h3] removes h1, keeps h2 and adds h3,
            // giving {h2, h3}.
            existingClusterHosts.removeIf(targetClusterHost -> !targetHostNames.contains(targetClusterHost.getHostName()));
            // A name repeated in the request is added only once, because the second occurrence
            // finds the host added on the first pass.
            targetHostNames.forEach(hostName -> {
                TargetClusterHost existingHost = existingClusterHosts.stream()
                        .filter(targetClusterHost -> targetClusterHost.getHostName().equals(hostName)).findFirst().orElse(null);
                if (existingHost == null) {
                    // New hosts carry only their key fields and no IP. Hosts that are kept retain
                    // their stored fields.
                    existingClusterHosts.add(TargetClusterHost.builder()
                            .targetServerId(targetServerId)
                            .clusterId(targetClusterId)
                            .hostName(hostName)
                            .build());
                }
            });
        }

        // Returns either the freshly saved entity or the existing entity with its host set changed
        // in place, without an explicit save.
        return targetCluster;
    }

    @Transactional
    public TargetCluster createTargetCluster(
            final TargetServer targetServer,
            final Source source,
            final CreateTargetClusterRequest request
    ) {

        final TargetType targetType = targetTypeService.getTargetType(request.getTargetTypeId());
        final TargetTypeId targetTypeId = targetType.getType();

        final TargetClusterConfig targetClusterConfig = request.getTargetClusterConfig();

        // Throws ValidationException when the target type has no creation definition for the
        // requested option.
        final TargetClusterCreationDefinition targetClusterCreationDefinition = targetType.getClusterCreationDefinitions()
                .stream()
                .filter(d -> d.getOption() == targetClusterConfig.getTargetClusterCreationDefinitionType())
                .findFirst()
                .orElseThrow(() -> new ValidationException(String.format(
                        "Invalid target cluster creation option: %s", targetClusterConfig.getTargetClusterCreationDefinitionType()
                )));

        // A null platform in the config falls back to the type's default, which
        // validateClusterPlatform then still checks.
        final ClusterPlatform clusterPlatform = Optional.ofNullable(targetClusterConfig.getClusterPlatform())
                .orElseGet(() -> getDefaultClusterPlatform(targetTypeId));

        validateClusterPlatform(clusterPlatform, targetTypeId);

        // Published before any target client call made by this method.
        updateTargetTypeIdInContext(targetTypeId);

        TargetCluster targetCluster = null;
        // For NEW_CLUSTER, a definition that specifies neither source nor hosts leaves
        // targetCluster null. In that case no platform or link is set, and null is returned.
        if (targetClusterCreationDefinition.getOption() == TargetClusterCreationDefinitionType.NEW_CLUSTER) {
            if (targetClusterCreationDefinition.isSpecifySource()) {
                // Only the presence of the config's source id is checked. The hosts themselves
                // come from the source argument's cluster.
                if (targetClusterConfig.getSourceId() == null) {
                    throw new ValidationException("Source id must be specified!");
                }

                targetCluster = createTargetCluster(targetServer, request.getTargetClusterId(), source.getSourceCluster());
            } else if (targetClusterCreationDefinition.isSpecifyHosts()) {
                if (CollectionUtils.isEmpty(targetClusterConfig.getTargetHostnames())) {
                    throw new ValidationException("Target hostnames must be specified!");
                }

                // Each configured entry is expanded by HostUtils.getHostnames into a list, and the
                // lists are flattened in order.
                final List<String> hostnames = targetClusterConfig.getTargetHostnames().stream()
                        .map(HostUtils::getHostnames)
                        .flatMap(List::stream)
                        .collect(Collectors.toList());

                targetCluster = createTargetCluster(targetServer, request.getTargetClusterId(), hostnames);
            }

            if (targetCluster != null) {
                // The platform is stored as the enum constant name, for example "AWS". The manager
                // link is then fetched from the target client.
                targetCluster.setClusterPlatform(clusterPlatform.name());
                String clusterManagerLink = targetClientService.getClusterManagerLink(targetServer, targetCluster.getClusterId());
                targetCluster.setClusterManagerLink(clusterManagerLink);
            }
        } else {
            // Any other option treats the cluster as one already stored. The scan throws
            // TargetClusterNotFoundException if no record has this id under the server.
            targetCluster = scanTargetCluster(targetServer.getId(), request.getTargetClusterId());
        }

        copySshFromSourceToTarget(source, targetServer);

        return targetCluster;
    }

    private void copySshFromSourceToTarget(Source source, TargetServer targetServer) {
    }

    @Transactional
    public TargetCluster scanTargetCluster(Long targetServerId, String targetClusterId) {
        TargetCluster targetCluster = getTargetCluster(targetServerId, targetClusterId);
        updateTargetTypeIdInContext(TargetTypeId.valueOf(targetCluster.getTargetServer().getType()));
        scanTargetCluster(targetCluster.getTargetServer(), targetCluster.getSourceCluster(), targetCluster);
        return targetCluster;
    }


    /**
     * Fill-only scan. Each attribute is fetched only while it is null or blank, so values already
     * set are not overwritten. Endpoints are fetched on every call, but only names not yet stored
     * are added, and a CM-UI endpoint also replaces the manager link.
     */
    private void scanTargetCluster(TargetServer targetServer, SourceCluster sourceCluster, TargetCluster targetCluster) {
        if (StringUtils.isBlank(targetCluster.getClusterStatus())) {
            String clusterStatus = targetClientService.getClusterStatus(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterStatus(clusterStatus);
        }

        if (targetCluster.getClusterCreationDateTime() == null) {
            Long clusterCreationDateTime = targetClientService.getClusterCreationDateTime(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterCreationDateTime(clusterCreationDateTime);
        }

        // Both version fields are fetched again when either one is blank. The full version is
        // stored as returned and the short form is derived from it by ParcelUtils.
        if (StringUtils.isBlank(targetCluster.getClouderaRuntimeVersion()) ||
                StringUtils.isBlank(targetCluster.getClouderaRuntimeFullVersion())) {

            String clouderaRuntimeVersion = targetClientService.getRuntimeVersion(targetServer, targetCluster.getClusterId());
            targetCluster.setClouderaRuntimeFullVersion(clouderaRuntimeVersion);
            targetCluster.setClouderaRuntimeVersion(ParcelUtils.getRuntimeVersion(clouderaRuntimeVersion));
        }

        if (StringUtils.isBlank(targetCluster.getEnvironmentName())) {
            String environmentName = targetClientService.getEnvironmentName(targetServer, targetCluster.getClusterId());
            targetCluster.setEnvironmentName(environmentName);
        }

        if (StringUtils.isBlank(targetCluster.getClusterPlatform())) {
            String clusterPlatform = targetClientService.getClusterPlatform(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterPlatform(clusterPlatform);
        }


        // Hosts are fetched only when the set is null or empty. A null set is replaced by a new
        // HashSet first so that addAll has a target.
        if (CollectionUtils.isEmpty(targetCluster.getHosts())) {
            final Set<HostInfo> hosts = targetClientService.getHosts(targetServer, targetCluster.getClusterId());

            if (targetCluster.getHosts() == null) {
                targetCluster.setHosts(new HashSet<>());
            }
            targetCluster.getHosts().addAll(TargetMapper.toTargetClusterHosts(
                    targetCluster.getTargetServerId(),
                    targetCluster.getClusterId(),
                    hosts
            ));
        }

        // Services follow the same rule as hosts: fetched only when null or empty, each mapped to
        // a TargetService keyed by server id and cluster id.
        if (CollectionUtils.isEmpty(targetCluster.getServices())) {
            if (targetCluster.getServices() == null) {
                targetCluster.setServices(new ArrayList<>());
            }

            targetCluster.getServices().addAll(targetClientService.getClusterServices(targetServer, targetCluster.getClusterId()).stream().map(
                    service -> TargetService.builder()
                            .targetServerId(targetServer.getId())
                            .clusterId(targetCluster.getClusterId())
                            .serviceName(service.getName())
                            .serviceType(service.getType())
                            .serviceLink(service.getLink())
                            .build()
            ).collect(Collectors.toList()));
        }

        // Endpoints have no blank check. Each call appends the endpoints the target service
        // returns whose name is not stored yet (the name is part of the row's key).
        if (targetCluster.getTargetClusterEndpoints() == null) {
            targetCluster.setTargetClusterEndpoints(new ArrayList<>());
        }


        targetClientService.getEndpoints(targetServer, targetCluster.getClusterId()).forEach((name, url) -> {
            // An endpoint already stored keeps its stored values even when the target now reports
            // a different URL for that name.
            if (targetCluster.getTargetClusterEndpoints().stream().noneMatch(endpoint -> name.equals(endpoint.getName()))) {
                targetCluster.getTargetClusterEndpoints().add(
                        TargetClusterEndpoint.builder()
                                .targetServerId(targetServer.getId())
                                .clusterId(targetCluster.getClusterId())
                                .name(name)
                                .endpointValues(Collections.singletonList(url))
                                .build()
                );
            }

            if ("CM-UI".equals(name)) {
                targetCluster.setClusterManagerLink(url);
            }
        });

        // Runs after the endpoint loop, so the client is asked for the link only when no CM-UI
        // endpoint was returned and no link is stored.
        if (StringUtils.isBlank(targetCluster.getClusterManagerLink())) {
            String clusterManagerLink = targetClientService.getClusterManagerLink(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterManagerLink(clusterManagerLink);
        }
    }

    /**
     * Passes only when the current transition plugin declares a target cluster whose full version
     * equals this one exactly. A null version is logged and rejected before the plugin lookup.
     */
    private void checkIfRuntimeSupported(String clouderaRuntimeVersion) {
        if (clouderaRuntimeVersion == null) {
            LOGGER.error("The runtime version is NULL!!!");
            throw new TargetClusterRuntimeNotSupportedException();
        }
        // The plugin id comes from the shared transition context, so the result depends on which
        // transition is active when this runs.
        PluginId pluginId = context.getTransitionContext().getPluginId();
        TransitionPlugin transitionPlugin = transitionPluginService.getTransitionPlugin(pluginId);

        transitionPlugin.getTargetClusters()
                .stream()
                .filter(targetClusterDefinition -> Objects.equals(targetClusterDefinition.getFullVersion(), clouderaRuntimeVersion))
                .findFirst()
                .orElseThrow(() -> new TargetClusterRuntimeNotSupportedException(clouderaRuntimeVersion));
    }

    /**
     * Builds the cluster with a null runtime version, which a later scan can fill in.
     */
    @Deprecated
    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId, TargetClusterPK targetClusterId,
                                          Collection<String> hostNames, TargetServer targetServer) {

        return toTargetCluster(sourceClusterId, targetClusterId, hostNames, targetServer, null);
    }

    /**
     * Builds an unsaved entity with key, source key, hosts and target server, but no display name.
     * TargetMapper.toTargetClusterHosts is called here with host names first, unlike the scan
     * paths that pass server id, cluster id and HostInfo values.
     */
    @Deprecated
    private TargetCluster toTargetCluster(SourceClusterPK sourceClusterId, TargetClusterPK targetClusterId,
                                          Collection<String> hostNames, TargetServer targetServer, String clouderaRuntimeVersion) {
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

    @Override
    @Transactional
    public TargetCluster getTargetCluster(Long targetServerId, String clusterId) {
        TargetClusterPK targetClusterId = TargetClusterPK.builder()
                .targetServerId(targetServerId)
                .clusterId(clusterId)
                .build();

        return targetClusterRepository.findById(targetClusterId)
                .orElseThrow(() -> new TargetClusterNotFoundException(targetServerId, clusterId));
    }

    @Transactional
    public void deleteTargetClusters(Long targetServerId) {
        LOGGER.debug("deleteTargetClusters: {}", targetServerId);
        targetClusterRepository.deleteTargetClustersByTargetServerId(targetServerId);
    }

    @Transactional
    public void deleteTargetCluster(Long targetServerId, String clusterId) {
        LOGGER.debug("deleteTargetCluster: {}", targetServerId);
        targetClusterRepository.deleteById(TargetClusterPK.builder()
                .targetServerId(targetServerId)
                .clusterId(clusterId)
                .build());
    }

    @Transactional
    public List<TargetCluster> getTargetClusterBySourceCluster(Long targetServerId, String sourceClusterId) {
        return targetClusterRepository.findAllByTargetServerIdAndSourceClusterId(targetServerId, sourceClusterId);
    }

    @Transactional
    public List<String> verifyAndCalculateHostnames(String hostnames) {
        return HostUtils.getHostnames(hostnames);
    }

    @Transactional
    public TargetCluster cloneTargetCluster(Long targetServerId, String targetClusterId, Long newTargetServerId) {
        TargetCluster targetCluster = getTargetCluster(targetServerId, targetClusterId);

        TargetCluster clonedTargetCluster = targetClusterRepository.saveAndFlush(TargetCluster.builder()
                .targetServerId(newTargetServerId)
                .clusterId(targetClusterId)

                .sourceServerId(targetCluster.getSourceServerId())
                .sourceClusterId(targetCluster.getSourceClusterId())

                .hosts(targetCluster.getHosts() == null ? null : targetCluster.getHosts().stream()
                        .map(host -> TargetClusterHost.builder().targetServerId(newTargetServerId)
                                .clusterId(targetClusterId).hostName(host.getHostName()).ip(host.getIp()).build())
                        .collect(Collectors.toSet()))
                .clouderaRuntimeVersion(targetCluster.getClouderaRuntimeVersion())
                .build());

        // Reloads the saved clone from the database after the flush, so the returned entity holds
        // the stored state rather than only what the builder set.
        targetClusterRepository.refresh(clonedTargetCluster);

        return clonedTargetCluster;
    }

    /**
     * Allowed platforms per type: CDP_PC accepts AWS, AZURE, GCP and YARN, CDP_PVC accepts EKS,
     * and CDP_PVC_BASE accepts ONPREM. Any other type gets an empty list and always fails.
     * Example: CDP_PVC with AWS throws ValidationException, and CDP_PC with GCP passes.
     */
    private static void validateClusterPlatform(ClusterPlatform clusterPlatform, TargetTypeId targetTypeId) {
        List<ClusterPlatform> availableClusterPlatforms = null;

        // Switching on a null enum value throws NullPointerException before any list is chosen.
        switch (targetTypeId) {
            case CDP_PC:
                availableClusterPlatforms = List.of(ClusterPlatform.AWS, ClusterPlatform.AZURE, ClusterPlatform.GCP, ClusterPlatform.YARN);
                break;
            case CDP_PVC:
                availableClusterPlatforms = List.of(ClusterPlatform.EKS);
                break;
            case CDP_PVC_BASE:
                availableClusterPlatforms = List.of(ClusterPlatform.ONPREM);
                break;
        }

        Optional.ofNullable(availableClusterPlatforms).orElse(Collections.emptyList())
                .stream()
                .filter(cp -> cp == clusterPlatform)
                .findFirst()
                .orElseThrow(() -> new ValidationException(""));
    }

    /**
     * CDP_PC defaults to AWS, CDP_PVC to EKS and every other type to ONPREM. For these three types
     * the default is in the list validateClusterPlatform allows. For types outside them, ONPREM is
     * returned but validation still rejects it.
     */
    private static ClusterPlatform getDefaultClusterPlatform(TargetTypeId targetTypeId) {
        ClusterPlatform clusterPlatform = ClusterPlatform.ONPREM;
        switch (targetTypeId) {
            case CDP_PC:
                clusterPlatform = ClusterPlatform.AWS;
                break;
            case CDP_PVC:
                clusterPlatform = ClusterPlatform.EKS;
                break;
        }
        return clusterPlatform;
    }

    /**
     * Publishes the type id as an application event with this service as the source, leaving any
     * context update to the event's listeners.
     */
    private void updateTargetTypeIdInContext(TargetTypeId targetTypeId) {
        applicationEventPublisher.publishEvent(
                SetTargetTypeIdContextEvent.builder().source(this).targetTypeId(targetTypeId).build()
        );
    }

    @Transactional
    public TargetCluster refreshTargetCluster(Target target) {
        updateTargetTypeIdInContext(target.getTargetTypeId());
        TargetCluster targetCluster = getTargetCluster(target.getTargetServerId(), target.getTargetClusterId());
        TargetServer targetServer = targetCluster.getTargetServer();

        try {
            String clusterStatus = targetClientService.getClusterStatus(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterStatus(clusterStatus);

            Long clusterCreationDateTime = targetClientService.getClusterCreationDateTime(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterCreationDateTime(clusterCreationDateTime);

            String clouderaRuntimeVersion = targetClientService.getRuntimeVersion(targetServer, targetCluster.getClusterId());
            targetCluster.setClouderaRuntimeFullVersion(clouderaRuntimeVersion);
            targetCluster.setClouderaRuntimeVersion(ParcelUtils.getRuntimeVersion(clouderaRuntimeVersion));

            String environmentName = targetClientService.getEnvironmentName(targetServer, targetCluster.getClusterId());
            targetCluster.setEnvironmentName(environmentName);

            String clusterPlatform = targetClientService.getClusterPlatform(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterPlatform(clusterPlatform);

            final Set<HostInfo> hosts = targetClientService.getHosts(targetServer, targetCluster.getClusterId());
            // Expects non-null host and service collections, since they are cleared in place
            // rather than replaced.
            targetCluster.getHosts().clear();
            targetCluster.getHosts().addAll(TargetMapper.toTargetClusterHosts(
                    targetCluster.getTargetServerId(),
                    targetCluster.getClusterId(),
                    hosts
            ));

            targetCluster.getServices().clear();
            targetCluster.getServices().addAll(targetClientService.getClusterServices(targetServer, targetCluster.getClusterId()).stream().map(
                    service -> TargetService.builder()
                            .targetServerId(targetServer.getId())
                            .clusterId(targetCluster.getClusterId())
                            .serviceName(service.getName())
                            .serviceType(service.getType())
                            .serviceLink(service.getLink())
                            .build()
            ).collect(Collectors.toList()));


            // The manager link here comes only from the client call. No CM-UI endpoint is
            // consulted, unlike the fill-only scan.
            String clusterManagerLink = targetClientService.getClusterManagerLink(targetServer, targetCluster.getClusterId());
            targetCluster.setClusterManagerLink(clusterManagerLink);


            // Flushed before the scan request is published. The later save at the end also covers
            // the NOT_FOUND branch.
            targetClusterRepository.saveAndFlush(targetCluster);

            TargetPK targetId = TargetPK.builder()
                    .targetServerId(targetServer.getId())
                    .targetClusterId(targetCluster.getClusterId())
                    .build();

            // The target type comes from the Target argument, not from the loaded server.
            scanComponentVersion(targetId, target.getTargetTypeId());
        } catch (Exception e) {
            LOGGER.warn("Exception during cluster target refresh : " + e);
            targetCluster.setClusterStatus("NOT_FOUND");
        }

        // Reached on success and on failure, so a NOT_FOUND status set in the catch is persisted.
        targetClusterRepository.saveAndFlush(targetCluster);
        return targetCluster;
    }

    /**
     * Publishes a COMPONENT_VERSION_SCAN command request only for CDP_PC and CDP_PVC_BASE. Every
     * other type, including CDP_PVC, is logged and skipped.
     */
    public void scanComponentVersion(TargetPK targetId, TargetTypeId targetTypeId) {
        if (targetTypeId != TargetTypeId.CDP_PC && targetTypeId != TargetTypeId.CDP_PVC_BASE) {
            LOGGER.info("Component version scan is not supported on {}", targetTypeId);
        } else {
            TargetCommandExecRequest request = TargetCommandExecRequest.builder()
                    .targetId(targetId)
                    .commandTypeId("COMPONENT_VERSION_SCAN")
                    .build();
            applicationEventPublisher.publishEvent(request);
        }
    }

    @Transactional
    public void updateComponentVersion(TargetPK targetId, ComponentVersions componentVersions) {
        // Builds a name-to-version map in which a repeated component name keeps its first version.
        // Example: [(x, "1.0"), (x, "2.0")] maps x to "1.0".
        Map<String, String> componentVersionsMap = componentVersions.getComponents().stream()
                .collect(Collectors.toMap(
                        ComponentVersions.ComponentVersion::getName,
                        ComponentVersions.ComponentVersion::getVersion,
                        (v1, v2) -> v1
                ));

        TargetCluster targetCluster = getTargetCluster(targetId.getTargetServerId(), targetId.getTargetClusterId());
        // Each service looks up its version under the name mapped from its service type. A service
        // with no matching component gets "", which overwrites any earlier version. The change is
        // made on the loaded entity without an explicit save.
        targetCluster.getServices().forEach(service -> {
            service.setServiceVersion(componentVersionsMap.getOrDefault(
                    ClusterServiceUtils.mapServiceTypeToServiceVersionName(service.getServiceType()), ""
            ));
        });
        publishTargetComponentVersionUpdateState(targetCluster);
    }

    @Transactional
    public void publishTargetComponentVersionUpdateState(TargetCluster targetCluster) {
        try {
            applicationEventPublisher.publishEvent(
                    SseEvent.builder()
                            .source(this)
                            .eventType(EventType.TARGET_SERVICE_VERSION_UPDATED)
                            .payload(TargetMapper.toTargetClusterView(targetCluster))
                            .build()
            );
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the target components version update!", e);
        }
    }
}

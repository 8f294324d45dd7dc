/*
 * Manages target servers (the systems a migration moves onto) and the target clusters attached to
 * them. Servers are created in one of two ways. The newer flow is driven by a server URL and
 * credentials, and it fetches cluster names from the live server. The deprecated flow is driven by
 * a transition type and source server, and it seeds defaults from the CM properties. Updates copy
 * a view onto the stored entity, save and refresh it, optionally query the server's API version,
 * and rebuild the clusters when the host, host list or transition type changes. Most public
 * methods run in a transaction, and the entities they touch are kept managed through the
 * repository.
 */
package com.wellerix.migration.cma.core.targets.servers;

import static com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinitionType.EXISTING_SERVER;
import static com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinitionType.NEW_SERVER;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.PRIVATE_CLOUD_MIGRATION;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.SAAS_MIGRATION;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.context.SetTargetTypeIdContextEvent;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;
import com.wellerix.migration.cma.core.targets.types.TargetTypeService;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeService;
import com.wellerix.migration.common.utils.UrlUtils;
import com.wellerix.migration.common.utils.UrlUtils.UrlParts;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TargetServerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetServerService.class);
    private final TargetServerRepository targetServerRepository;
    private final TargetClusterService targetClusterService;
    /**
     * The CM sub-properties are read once at construction; they supply default protocol, port,
     * admin user, the secured protocol and port, and the CM database settings.
     */
    private final ApplicationProperties.CmProperties cmProperties;
    private final TargetClientService targetClientService;
    private final TransitionTypeService transitionTypeService;
    private final TargetTypeService targetTypeService;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final CredentialService credentialService;

    public TargetServerService(TargetServerRepository targetServerRepository, TargetClusterService targetClusterService,
            ApplicationProperties applicationProperties, TargetClientService targetClientService,
            TransitionTypeService transitionTypeService, TargetTypeService targetTypeService,
            ApplicationEventPublisher applicationEventPublisher, CredentialService credentialService) {
        this.targetServerRepository = targetServerRepository;
        this.targetClusterService = targetClusterService;
        this.cmProperties = applicationProperties.getCm();
        this.targetClientService = targetClientService;
        this.transitionTypeService = transitionTypeService;
        this.targetTypeService = targetTypeService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.credentialService = credentialService;
    }

    @Transactional
    public TargetServer createTargetServer(CreateTargetServer createTargetServer) {

        // A non-null transition type selects the deprecated flow even if a server URL and creation
        // definition type are also set.
        if (createTargetServer.getTransitionTypeId() != null) {
            // legacy flow driven by the transition type
            String targetTypeId = createTargetServer.getTargetTypeId() == null ? "" : createTargetServer.getTargetTypeId().name();
            return createTargetServer(
                    createTargetServer.getSourceServerId(),
                    createTargetServer.getTransitionTypeId(),
                    targetTypeId);
        } else {
            // The target type id is published as a context event before any server is created or
            // contacted, so listeners can set the context before the client calls that follow.
            updateTargetTypeIdInContext(createTargetServer.getTargetTypeId());

            //new flow: when the user wants to add new TargetServer
            UrlParts urlParts = UrlUtils.getUrlParts(createTargetServer.getServerUrl());

            // If the creation definition type is neither NEW_SERVER nor EXISTING_SERVER, no branch
            // runs and null is returned.
            TargetServer targetServer = null;
            TargetServerCreationDefinitionType targetServerCreationDefinitionType = createTargetServer.getTargetServerCreationDefinitionType();
            if (targetServerCreationDefinitionType == NEW_SERVER) {
                // NEW_SERVER always saves a fresh entity and credential, with no lookup of an
                // existing server and no clusters.
                targetServer = createNewTargetServer(createTargetServer, urlParts);
            }

            if (targetServerCreationDefinitionType == EXISTING_SERVER) {
                // This validates and normalizes the URL in place, trimmed and with no trailing
                // slash, so the lookup below matches stored URLs in that form.
                checkServerUrl(createTargetServer);
                //find existing TargetServer
                targetServer = targetServerRepository
                        .findFirstByServerUrl(createTargetServer.getServerUrl())
                        // No Added yet...
                        .orElseGet(() -> createNewTargetServer(createTargetServer, urlParts));
                // Cluster names come from the live server through the client, so this step needs
                // the server reachable with the saved credential.
                Set<ClusterName> targetClusterNames = targetClientService.getClusterNames(targetServer);
                List<TargetCluster> targetClusters = targetClusterService.createInitialTargetClusters(
                        targetServer,
                        targetClusterNames
                );
                targetServer.setClusters(targetClusters);
                // With exactly one cluster the scan starts at once by server id and cluster name;
                // with zero or several, only the initial clusters are stored and scanning is left
                // to a later step.
                if (targetClusterNames.size() == 1) {//only single Cluster - short flow
                    targetClusterService.scanTargetCluster(targetServer.getId(), targetClusterNames.iterator().next().getName());
                }
            }
            return targetServer;
        }
    }

    /**
     * The event carries this service as its source; a null type id is passed through unchanged.
     */
    private void updateTargetTypeIdInContext(TargetTypeId targetTypeId) {
        applicationEventPublisher.publishEvent(
                SetTargetTypeIdContextEvent.builder()
                        .source(this)
                        .targetTypeId(targetTypeId)
                        .build());
    }

    /**
     * An invalid URL stops creation with an ApiException before anything is saved; on success the
     * request object itself is mutated.
     */
    private void checkServerUrl(CreateTargetServer createTargetServer) {
        String serverUrl = StringUtils.trim(createTargetServer.getServerUrl());
        if (!UrlUtils.isValidUrl(serverUrl)) {
            throw new ApiException("Invalid Target server url: %s".formatted(serverUrl));
        }
        createTargetServer.setServerUrl(UrlUtils.removeTrailingSlash(serverUrl));
    }

    /**
     * The credential is saved first, keyed by the server URL, and attached to the new entity as a
     * one-element set.
     */
    private TargetServer createNewTargetServer(CreateTargetServer createTargetServer, UrlParts urlParts) {
        Credential credential = credentialService.saveServerCredential(createTargetServer.getServerUrl(),
                createTargetServer.getUsername(), createTargetServer.getPassword());

        TargetServer newTargetServer = TargetServer.builder()
                .serverUrl(createTargetServer.getServerUrl())
                .protocol(urlParts.getProtocol())
                .host(urlParts.getHost())
                .port(Integer.parseInt(urlParts.getPort()))
                .username(createTargetServer.getUsername())
                .credentials(Set.of(credential))
                .type(createTargetServer.getTargetTypeId().name())
                .build();
        return targetServerRepository.save(newTargetServer);
    }

    @Deprecated
    @Transactional
    public TargetServer createTargetServer(Long sourceServerId, TransitionTypes transitionTypeId, String type) {

        // derive the type from the transition type when it is missing
        if(StringUtils.isBlank(type)) {
            // Derivation throws an ApiException unless the transition type's plugin has exactly
            // one distinct target cluster type.
            type = getTargetServerTypeByTransitionTypeId(transitionTypeId);
        }

        TargetServer targetServer;
        // The two public cloud transitions keep at most one target server per source server and
        // transition type, so an existing one is reused instead of duplicated.
        if (transitionTypeId == PUBLIC_CLOUD_DATA_MIGRATION ||
                transitionTypeId == PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            // one Cloud Target for these transitions type
            String finalType = type;
            // The captured effectively-final copy of type is needed because type may be reassigned
            // above and lambdas can only capture effectively final locals.
            targetServer = targetServerRepository.findFirstBySourceServerIdAndTransitionTypeId(sourceServerId, transitionTypeId)
                    .orElseGet(() -> {
                        Optional<TargetServer> prevTargetServer = Optional.empty();
                        // A workload migration with no target of its own is cloned from the data
                        // migration target of the same source server, reusing its connection
                        // settings. Without one, a fresh default server is created.
                        if (transitionTypeId == PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
                            prevTargetServer = targetServerRepository.findFirstBySourceServerIdAndTransitionTypeId(sourceServerId,
                                            PUBLIC_CLOUD_DATA_MIGRATION)
                                    .map(oldTargetServer ->
                                            createInitialFromTargetServer(sourceServerId, transitionTypeId, finalType, oldTargetServer));
                        }
                        // createInitialTargetServer already saves and flushes; this extra save
                        // just returns the managed entity.
                        return prevTargetServer.orElseGet(() -> targetServerRepository.save(createInitialTargetServer(sourceServerId, transitionTypeId, finalType)));
                    });

        } else {
            // Every other transition type gets a new target server on each call, even if one
            // already exists for the source server.
            targetServer = targetServerRepository.save(createInitialTargetServer(sourceServerId, transitionTypeId, type));
            boolean createTargetCluster = transitionTypeId == INPLACE_ONE_STAGE_UPGRADE;
            if (createTargetCluster) {
                // Only the in-place upgrade mirrors the source server's clusters at creation time.
                // Other types leave clusters to a later update.
                List<TargetCluster> targetClusters = targetClusterService.createTargetClusters(
                        targetServer,
                        targetServer.getSourceServer().getClusters());
                targetServer.setClusters(targetClusters);
            }
        }

        return targetServer;
    }

    @Deprecated
    private TargetServer createInitialFromTargetServer(Long sourceServerId, TransitionTypes transitionTypeId, String type, TargetServer oldTargetServer) {
        TargetServer initialTargetServer = createInitialTargetServer(sourceServerId, transitionTypeId, type);
        initialTargetServer.setProtocol(oldTargetServer.getProtocol());
        initialTargetServer.setPort(oldTargetServer.getPort());
        initialTargetServer.setHost(oldTargetServer.getHost());
        initialTargetServer.setUsername(oldTargetServer.getUsername());
        initialTargetServer.setClonedFromId(oldTargetServer.getId());
        return targetServerRepository.save(initialTargetServer);
    }

    private String getTargetServerTypeByTransitionTypeId(TransitionTypes transitionTypeId) {
        var transitionType = transitionTypeService.getTransitionType(transitionTypeId);

        // Plugin target cluster types are reduced to distinct enum names. For example, two
        // clusters of the same type give a one-element list whose name is returned, while two
        // different types give two names and the method throws.
        var targetClusterTypes = transitionType
                        .getTransitionPlugin()
                        .getTargetClusters()
                        .stream()
                        .map(TransitionPluginTargetCluster::getType)
                        .map(Enum::name)
                        .distinct()
                        .collect(Collectors.toList());
        if(targetClusterTypes != null && targetClusterTypes.size() == 1) {
            LOGGER.info("Target server's type was originally null in the creation request, set to '%s' by transition type".formatted(targetClusterTypes.get(0)));
            return targetClusterTypes.get(0);
        }

        throw new ApiException("Target server's type is null!");
    }

    @Deprecated
    private TargetServer createInitialTargetServer(Long sourceServerId, TransitionTypes transitionTypeId, String type) {

        // The first save writes neutral defaults: an empty host, a port and protocol from the
        // properties, CM validation on, and port entry enabled. The transition-specific settings
        // below override them.
        TargetServer targetServer = targetServerRepository.saveAndFlush(TargetServer.builder()
                .sourceServerId(sourceServerId)
                .protocol(cmProperties.getProtocol())
                .port(cmProperties.getPort())
                .username(cmProperties.getAdminUser())
                .transitionTypeId(transitionTypeId)
                .installCm(false)
                .validateCm(true)
                .specifyPort(true)
                .specifyHosts(false)
                .host("")
                .type(type)
                .build());
        // force to update target server object in entity manager state
        targetServerRepository.refresh(targetServer);
        // configureSsh records which transitions need SSH, but it is not stored or returned.
        boolean configureSsh = false;
        // The in-place upgrade reuses the source server's host and takes installCm from the
        // properties. This relies on the refresh above having loaded the source server.
        if (transitionTypeId == INPLACE_ONE_STAGE_UPGRADE) {
            targetServer.setHost(targetServer.getSourceServer().getHost());
            targetServer.setInstallCm(cmProperties.isInstallCm());
            targetServer.setValidateCm(false);
            configureSsh = true;
        } else if (transitionTypeId == PRIVATE_CLOUD_MIGRATION) {
            targetServer.setSpecifyHosts(true);
            targetServer.setSpecifyPort(false);
            targetServer.setValidateCm(false);
            configureSsh = true;
        } else if (transitionTypeId == PUBLIC_CLOUD_DATA_MIGRATION ||
                transitionTypeId == PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            // Public cloud targets are identified by a server URL rather than a port, and their CM
            // is validated.
            targetServer.setSpecifyServerUrl(true);
            targetServer.setSpecifyPort(false);
            targetServer.setValidateCm(true);
            configureSsh = false;
        }
        // Only the in-place branch can turn installCm on, so the CM database settings are filled
        // only there. The database host is the source server's host.
        if (targetServer.isInstallCm()) {
            targetServer.setCmDbType(cmProperties.getCmDbType());
            targetServer.setCmDbName(cmProperties.getCmDbName());
            targetServer.setCmDbUser(cmProperties.getCmDbUser());
            targetServer.setCmDbHost(targetServer.getSourceServer().getHost());
        }
        // The second saveAndFlush persists the transition-specific fields set after the refresh.
        return targetServerRepository.saveAndFlush(targetServer);
    }

    @Transactional
    public TargetServer getTargetServerBySourceServer(Long sourceServerId) {
        // If several target servers share the source server, only the first one the repository
        // returns is used. No match throws TargetServerNotFoundException.
        return targetServerRepository.findFirstBySourceServerId(sourceServerId)
                .orElseThrow(TargetServerNotFoundException::new);
    }

    @Transactional
    public TargetServer getTargetServer(Long targetServerId) {
        return targetServerRepository.findById(targetServerId)
                .orElseThrow(() -> new TargetServerNotFoundException(targetServerId));
    }

    @Transactional
    public TargetServer updateTargetServer(TargetServerView targetServerView) {
        // Loading by id first makes an unknown id fail with TargetServerNotFoundException before
        // any field is changed.
        TargetServer targetServer = getTargetServer(targetServerView.getId());
        return updateTargetServer(targetServer, targetServerView);
    }

    private TargetServer updateTargetServer(TargetServer targetServer, TargetServerView targetServerView) {

        // A view that names a transition type requires the stored server to have a source server,
        // because cluster rebuilding below reads the source server's clusters.
        if (targetServerView.getTransitionTypeId() != null &&  targetServer.getSourceServer() == null) {
            throw new ApiException("TargetServer (id: %d) is not assigned to any Source server"
                    .formatted(targetServer.getId()));
        }

        // A new CM host counts as changed only if it also isn't one of the current cluster hosts.
        // For example, stored host "a" with cluster host "b" and view host "b" gives false, so
        // clusters aren't rebuilt for that reason.
        boolean isHostChanged = !StringUtils.equals(targetServer.getHost(), targetServerView.getCmHost())
                && !isClusterHost(targetServer, targetServerView.getCmHost());
        // Captured before the view overwrites it, for the change check. CM validation and the
        // in-place flag use the new transition type.
        TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();
        boolean transitionTypeChanged = targetServerView.getTransitionTypeId() != null &&
                !targetServerView.getTransitionTypeId().equals(transitionTypeId);

        targetServer.setInstallCm(targetServerView.isInstallCm());
        targetServer.setCmDbHost(targetServerView.getCmDbHost());
        targetServer.setCmDbType(targetServerView.getCmDbType());
        targetServer.setCmDbName(targetServerView.getCmDbName());
        targetServer.setCmDbUser(targetServerView.getCmDbUser());

        // The host is trimmed and stripped of a trailing slash before storage, while the change
        // check above compared the raw view value.
        targetServer.setHost(UrlUtils.removeTrailingSlash(StringUtils.trim(targetServerView.getCmHost())));

        targetServer.setProtocol(targetServerView.getCmProtocol());
        targetServer.setPort(targetServerView.getCmPort());
        targetServer.setUsername(targetServerView.getCmAdminUser());

        targetServer.setTransitionTypeId(targetServerView.getTransitionTypeId());
        targetServer.setType(targetServerView.getServerType());
        targetServer.setServerUrl(targetServerView.getServerUrl());

        // A masked password, as sent back by a view, is skipped so it doesn't overwrite the saved
        // credential; only a real new password is stored under the view's server URL.
        if (DataMaskingUtils.isNotMaskedPassword(targetServerView.getCmAdminPwd())) {
            credentialService.saveServerCredential(targetServerView.getServerUrl(),
                    targetServerView.getCmAdminUser(), targetServerView.getCmAdminPwd());
        }

        // force to update target server object in entity manager state
        targetServer = targetServerRepository.saveAndFlush(targetServer);
        // The refresh reloads associations such as the source server and clusters that the steps
        // below read.
        targetServerRepository.refresh(targetServer);


        transitionTypeId = targetServer.getTransitionTypeId();
        // The view's flag can request validation, but SaaS and both public cloud migrations always
        // validate. Validation calls the server for its API version, so the server must be
        // reachable.
        boolean validateCm = targetServerView.isValidateCm() ||
                transitionTypeId == SAAS_MIGRATION ||
                transitionTypeId == PUBLIC_CLOUD_DATA_MIGRATION ||
                transitionTypeId == PUBLIC_CLOUD_WORKLOAD_MIGRATION;
        if (validateCm) {
            String apiVersion = targetClientService.getApiVersion(targetServer);
            targetServer.setApiVersion(apiVersion);
        }
        // The stored host list hasn't been overwritten yet, so this compares the old list with the
        // view's list.
        boolean isTargetHostsChanged = !StringUtils.equals(targetServer.getTargetHostnames(), targetServerView.getTargetHostnames());
        boolean isTargetClusterExist = !CollectionUtils.isEmpty(targetServer.getClusters());
        // Clusters are rebuilt when the host, host list or transition type changed, or when none
        // exist yet. Existing clusters are deleted first so old and new sets don't mix.
        if (isHostChanged || isTargetHostsChanged || transitionTypeChanged || !isTargetClusterExist) {
            if (isTargetClusterExist) {
                targetClusterService.deleteTargetClusters(targetServer.getId());
            }

            List<TargetCluster> targetClusters;
            // A non-blank host list is split into host names and spread over the source server's
            // clusters. Otherwise clusters mirror the source server's clusters, with the in-place
            // flag passed on.
            if (StringUtils.isNotBlank(targetServerView.getTargetHostnames())) {
                List<String> targetHostnames = HostUtils.getHostnames(targetServerView.getTargetHostnames());
                targetClusters = targetClusterService.createTargetClusters(
                        targetServer,
                        targetServer.getSourceServer().getClusters(),
                        targetHostnames);
            } else {
                boolean inplace = transitionTypeId == INPLACE_ONE_STAGE_UPGRADE;
                targetClusters = targetClusterService.createTargetClusters(
                        targetServer,
                        targetServer.getSourceServer().getClusters(), inplace);
            }

            targetServer.setClusters(targetClusters);
            // The host list is stored only when clusters are rebuilt, so it stays in step with the
            // clusters built from it.
            targetServer.setTargetHostnames(targetServerView.getTargetHostnames());
        }
        return targetServer;
    }

    private boolean isClusterHost(TargetServer targetServer, String host) {
        // A server with null clusters is treated as having none, so the method returns false
        // instead of failing.
        return Optional.ofNullable(targetServer.getClusters())
                .orElse(Collections.emptyList())
                .stream()
                .map(TargetCluster::getHosts)
                .flatMap(Collection::stream)
                .map(TargetClusterHost::getHostName)
                .anyMatch(hostName -> StringUtils.equals(hostName, host));
    }

    @Transactional
    public void deleteTargetServer(Long targetServerId) {
        TargetServer targetServer = getTargetServer(targetServerId);
        // The credential is keyed by server URL and is removed before the entity, inside the same
        // transaction.
        credentialService.deleteServerCredential(targetServer.getServerUrl());
        targetServerRepository.deleteById(targetServerId);
    }

    @Transactional
    public void switchToSSL(Long targetServerId) {
        TargetServer targetServer = getTargetServer(targetServerId);
        // No explicit save follows; the changed protocol and port of the managed entity are
        // written when the transaction commits.
        targetServer.setProtocol(cmProperties.getSecuredProtocol());
        targetServer.setPort(cmProperties.getSecuredPort());
    }

}

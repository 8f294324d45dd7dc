/*
 * Manages source server records and serves them to other code through SourceServerProvider. Create
 * and update normalise the URL, store the login through CredentialService, ask the live server
 * through DefaultSourceClientService for its cluster names, and pass those names to
 * SourceClusterService to build cluster rows. A create publishes a context event naming the source
 * type when all of the server's clusters share one. Deletion is refused while sources still
 * reference the server.
 */
package com.wellerix.migration.cma.core.sources.servers;

import com.wellerix.migration.cma.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.DefaultSourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceServerProvider;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.common.utils.UrlUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceServerService implements SourceServerProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceServerService.class);

    private final SourceServerRepository sourceServerRepository;

    private final SourceClusterService sourceClusterService;

    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Used only to render the blocking sources into the deletion error message.
     */
    private final ObjectMapper objectMapper;

    private final CredentialService credentialService;

    public SourceServerService(SourceServerRepository sourceServerRepository,
                               SourceClusterService sourceClusterService,
                               ApplicationEventPublisher applicationEventPublisher,
                               ObjectMapper objectMapper,
                               CredentialService credentialService) {
        this.sourceServerRepository = sourceServerRepository;
        this.sourceClusterService = sourceClusterService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.objectMapper = objectMapper;
        this.credentialService = credentialService;
    }

    @Transactional
    public List<SourceServer> getSourceServers() {
        // Copies the repository result into a new ArrayList so callers get a list they can modify.
        return new ArrayList<>(sourceServerRepository.findAll());
    }

    @Override
    @Transactional
    public SourceServer getSourceServer(Long id) {
        // Throws SourceServerNotFoundException carrying the id when no row exists, so callers
        // never receive null.
        return sourceServerRepository.findById(id).orElseThrow(() -> new SourceServerNotFoundException(id));
    }

    @Transactional
    public SourceServer createSourceServer(SourceServerView sourceServerView) {
        // Must run before the lookup and the split: it trims the URL and strips the trailing slash
        // in the view. This lets the stored URL match.
        checkServerUrl(sourceServerView);
        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());

        // Servers are deduplicated by normalised URL: a URL already stored returns that server
        // without touching its credential, username or type class.
        SourceServer existingServer = sourceServerRepository
                .findFirstByServerUrl(sourceServerView.getServerUrl()).orElse(null);

        if (existingServer != null) {

            // Still publishes the source type for the reused server; an existing server with no
            // clusters makes this throw.
            updateSourceTypeIdInContext(existingServer);
            return existingServer;
        }

        return createNewSourceServer(sourceServerView, urlParts);
    }

    private SourceServer createNewSourceServer(SourceServerView sourceServerView, UrlUtils.UrlParts urlParts) {
        // Rejects an unknown type class id before any credential is stored or the server is
        // contacted.
        if (!SourceTypeClassId.isValidSourceTypeClassId(sourceServerView.getSourceTypeClassId())) {
            throw new SourceTypeClassNotFoundException(sourceServerView.getSourceTypeClassId());
        }
        // The credential is saved under the normalised URL before the server is queried, and the
        // built entity references it.
        Credential credential = credentialService.saveServerCredential(
                sourceServerView.getServerUrl(), sourceServerView.getUsername(), sourceServerView.getPassword());
        SourceServer newSourceServer = SourceServer.builder()
                .serverUrl(sourceServerView.getServerUrl())
                .protocol(urlParts.getProtocol())
                .host(urlParts.getHost())
                .port(Integer.parseInt(urlParts.getPort()))
                .username(sourceServerView.getUsername())
                .credentials(Set.of(credential))
                .sourceTypeClassId(SourceTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()))
                .build();

        // Queries the server with the unsaved entity; an empty answer aborts creation before the
        // server row is written.
        Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView, newSourceServer);

        String sourceServerVersion = DefaultSourceClientService.getServerRuntimeVersion(newSourceServer,
                SourceTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()));

        newSourceServer.setVersion(sourceServerVersion);
        // Saved before the clusters are created so they reference a persisted server.
        SourceServer sourceServer = sourceServerRepository.save(newSourceServer);

        List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(sourceServer, sourceClusterNames);
        sourceServer.setClusters(sourceClusters);

        updateSourceTypeIdInContext(sourceServer);
        return sourceServer;
    }

    /**
     * Throws ApiException when the server has no clusters. Otherwise it publishes
     * SetSourceTypeIdContextEvent only if every cluster has the same source type id: clusters
     * typed A and A give one distinct id and an event, while A and B give two ids and no event.
     */
    private void updateSourceTypeIdInContext(SourceServer sourceServer) {
        if (CollectionUtils.isEmpty(sourceServer.getClusters())) {
            throw new ApiException("Couldn't get the cluster(s) from the server");
        }
        List<SourceTypeId> sourceTypeIds = sourceServer.getClusters().stream()
                .map(SourceCluster::getSourceTypeId).distinct().collect(Collectors.toList());
        if (sourceTypeIds.size() == 1) {
            SourceTypeId typeId = sourceTypeIds.get(0);
            applicationEventPublisher.publishEvent(SetSourceTypeIdContextEvent.builder()
                    .source(this)
                    .sourceTypeId(typeId)
                    .build());
        }
    }

    /**
     * Asks the live server, through the client for its type class, for its cluster names. A null
     * or empty result counts as unreachable: the URL is logged and
     * SourceServerNotAvailableException is raised.
     */
    private Set<String> getSourceClusterNames(SourceServerView sourceServerView, SourceServer newSourceServer) {
        Set<String> sourceClusterNames = DefaultSourceClientService.getSourceClusterNames(newSourceServer,
                SourceTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()));
        if (CollectionUtils.isEmpty(sourceClusterNames)) {
            LOGGER.error("Source server is unavailable at this {} URL!!", sourceServerView.getServerUrl());
            throw new SourceServerNotAvailableException();
        }
        return sourceClusterNames;
    }

    @Transactional
    public SourceServer updateSourceServer(SourceServerView sourceServerView) {
        Long id = sourceServerView.getId();
        // A missing id, or one with no stored row, falls back to the create path, which may return
        // an existing server matched by URL instead.
        if (id == null || !sourceServerRepository.existsById(id)) {
            return createSourceServer(sourceServerView);
        }

        checkServerUrl(sourceServerView);
        if (!SourceTypeClassId.isValidSourceTypeClassId(sourceServerView.getSourceTypeClassId())) {
            throw new SourceTypeClassNotFoundException(sourceServerView.getSourceTypeClassId());
        }

        // The password is stored only when it is not in masked form, so a masked value sent back
        // is not written over the stored credential.
        if (DataMaskingUtils.isNotMaskedPassword(sourceServerView.getPassword())) {
            credentialService.saveServerCredential(
                    sourceServerView.getServerUrl(), sourceServerView.getUsername(), sourceServerView.getPassword());
        }

        SourceServer sourceServer = getSourceServer(id);

        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());

        // Compared before the host is overwritten: stored host host1 with new URL host host2 gives
        // true, while a change of port or protocol alone gives false.
        boolean hostNameChanged = !StringUtils.equals(sourceServer.getHost(), urlParts.getHost());

        // No save is called here; the entity came from findById inside this transaction, so JPA
        // writes these changes when it commits.
        sourceServer.setServerUrl(sourceServerView.getServerUrl());
        sourceServer.setProtocol(urlParts.getProtocol());
        sourceServer.setHost(urlParts.getHost());
        sourceServer.setPort(Integer.parseInt(urlParts.getPort()));
        sourceServer.setUsername(sourceServerView.getUsername());
        sourceServer.setSourceTypeClassId(SourceTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()));

        // Runs even when the host is unchanged, so an unreachable server aborts the whole update.
        Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView, sourceServer);

        // Only a host change replaces clusters: the existing cluster rows are deleted and rebuilt
        // from the names just fetched.
        if (hostNameChanged) {
            sourceClusterService.deleteSourceClusters(sourceServer.getId());

            List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(sourceServer, sourceClusterNames);
            sourceServer.setClusters(sourceClusters);
        }

        return sourceServer;
    }

    @Transactional
    public void deleteSourceServer(Long id) {
        SourceServer sourceServer = getSourceServer(id);
        // Any remaining source blocks deletion; the message lists each source's server and cluster
        // ids as JSON built from SourcePK.
        if (CollectionUtils.isNotEmpty(sourceServer.getSources())) {
            // The ValidationException is not a JsonProcessingException, so it leaves the try as
            // thrown; only a serialisation failure becomes ApiException.
            try {
                throw new ValidationException("The source server cannot be deleted until all sources have been deleted! Existing sources: %s "
                        .formatted(objectMapper.writeValueAsString(sourceServer.getSources().stream().map(source ->
                                SourcePK.builder()
                                        .sourceServerId(source.getSourceServerId())
                                        .sourceClusterId(source.getSourceClusterId()).build()).collect(Collectors.toList()))));
            } catch (JsonProcessingException e) {
                throw new ApiException(e);
            }
        }
        // Removes the credential stored under this URL before the server row itself.
        credentialService.deleteServerCredential(sourceServer.getServerUrl());
        sourceServerRepository.deleteById(id);
    }

    private void checkServerUrl(SourceServerView sourceServerView) {
        String serverUrl = StringUtils.trim(sourceServerView.getServerUrl());
        if (!UrlUtils.isValidUrl(serverUrl)) {
            throw new ApiException("Invalid Source server url: %s".formatted(serverUrl));
        }
        sourceServerView.setServerUrl(UrlUtils.removeTrailingSlash(serverUrl));
    }

    @Override
    @Transactional
    public SourceServer saveSourceServer(SourceServer sourceServer) {
        // Plain save for SourceServerProvider callers, with no URL check, credential handling or
        // cluster sync.
        return sourceServerRepository.save(sourceServer);
    }
}

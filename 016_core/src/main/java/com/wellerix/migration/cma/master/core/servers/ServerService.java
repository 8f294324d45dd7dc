/*
 * Reads, upserts, assigns ids to and deletes Server rows through ServerRepository, and serves as
 * the ServerProvider. Lookups go through getServerInternal, which turns a missing row into
 * ServerNotFoundException. saveServer relies on that exception to choose between updating a row
 * and inserting one. generateServerId reuses the id of a server that already has the same URL and
 * asks the id generator for a new one only when none does. Deletion is refused while the server
 * still has managed clusters; otherwise the credential stored under the server's URL is deleted
 * first, then the row.
 */
package com.wellerix.migration.cma.master.core.servers;

import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.servers.ServerNotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Slf4j
public class ServerService implements ServerProvider {

    protected final ServerRepository serverRepository;
    private final ObjectMapper objectMapper;
    protected final CredentialService credentialService;
    private final IdGeneratorProvider idGeneratorProvider;

    @Transactional(readOnly = true)
    public List<Server> getServers() {
        // Copies into a new ArrayList, so callers get a list they can change without affecting the
        // repository's result.
        return new ArrayList<>(serverRepository.findAll());
    }

    @Override
    @Transactional(readOnly = true)
    public Server getServer(Long id) {
        return getServerInternal(id);
    }

    protected Server getServerInternal(Long id) {
        // A missing id throws ServerNotFoundException instead of returning null, which lets
        // saveServer take its insert path.
        return serverRepository.findById(id).orElseThrow(() -> new ServerNotFoundException(id));
    }

    /**
     * Upsert by id. If a row already has this id, only URL, protocol, host, port, username (an
     * agent's registration carries none, so the stored one stays) and cluster type class id are
     * copied onto it, and its other stored fields are kept. If no row
     * has the id, the given object is saved as is.
     */
    @Transactional
    public Server saveServer(Server newSourceServer) {
        Server sourceServer;
        try {
            sourceServer = getServerInternal(newSourceServer.getId());
            sourceServer.setServerUrl(newSourceServer.getServerUrl());
            sourceServer.setProtocol(newSourceServer.getProtocol());
            sourceServer.setHost(newSourceServer.getHost());
            sourceServer.setPort(newSourceServer.getPort());
            sourceServer.setUsername(Optional.ofNullable(newSourceServer.getUsername()).orElse(sourceServer.getUsername()));
            sourceServer.setClusterTypeClassId(newSourceServer.getClusterTypeClassId());
        } catch (ServerNotFoundException e) {
            // No stored row has this id, so the given object is saved as is, including fields the
            // update path would leave alone.
            sourceServer = newSourceServer;
        }
        return serverRepository.save(sourceServer);
    }

    @Transactional
    public Long generateServerId(String serverUrl) {
        // The same URL always gets the same id back. For example, a second registration of an
        // already stored URL returns that server's existing id, and the generator is not called.
        return serverRepository.findFirstByServerUrl(serverUrl)
                .map(Server::getId)
                .orElseGet(() -> {
                    final Long id = generateServerId();
                    log.debug("Generated server id {} for URL {}", id, serverUrl);
                    return id;
                });
    }

    /**
     * Generates a new identifier for a source server using the id generator.
     *
     * @return A new identifier for a server.
     */
    protected Long generateServerId() {
        // Draws the next value from the generator sequence named "ServerPK".
        return idGeneratorProvider.nextId(Server.class.getSimpleName() + "PK");
    }

    @Override
    @Transactional
    public void deleteServer(Long id) {
        Server sourceServer = getServerInternal(id);
        // A server that still has managed clusters cannot be deleted; the validation error lists
        // their serverId/clusterId pairs as JSON.
        if (CollectionUtils.isNotEmpty(sourceServer.getManagedClusters())) {
            try {
                throw new ValidationException("The source server cannot be deleted until all sources have been deleted! Existing sources: %s ".formatted(
                        objectMapper.writeValueAsString(sourceServer.getManagedClusters()
                                .stream()
                                .map(source ->
                                        ManagedClusterPK.builder().serverId(source.getServerId()).clusterId(source.getClusterId()).build())
                                .toList())));
            } catch (JsonProcessingException e) {
                // A failure to serialise the cluster keys is raised as ApiException in place of
                // the validation error.
                throw new ApiException(e);
            }
        }
        // The credential is looked up by the server URL, so it is deleted while the row, and with
        // it the URL, is still available.
        credentialService.deleteServerCredential(sourceServer.getServerUrl());
        serverRepository.deleteById(id);
    }
}

/*
 * Manages Server records through ServerRepository, including listing, lookup, upsert, id
 * assignment and deletion. getServerInternal is the shared lookup that throws
 * ServerNotFoundException; getServer, saveServer and deleteServer all rely on it. IDs come from
 * IdGeneratorProvider unless a server with the same URL already exists. Deletion is blocked while
 * the server still has managed clusters, and it also removes the server's credential through
 * CredentialService.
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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public class ServerService implements ServerProvider {

    protected final ServerRepository serverRepository;
    private final ObjectMapper objectMapper;
    protected final CredentialService credentialService;
    private final IdGeneratorProvider idGeneratorProvider;


    @Transactional(readOnly = true)
    public List<Server> getServers() {
        // Wraps the repository result in a new ArrayList, so callers receive a mutable list.
        return new ArrayList<>(serverRepository.findAll());
    }


    @Override
    @Transactional(readOnly = true)
    public Server getServer(Long id) {
        return getServerInternal(id);
    }

    /**
     * Protected so that subclasses can reuse the throwing lookup from inside their own
     * transactions.
     */
    protected Server getServerInternal(Long id) {
        return serverRepository.findById(id).orElseThrow(() -> new ServerNotFoundException(id));
    }

    @Override
    @Transactional
    public Server saveServer(Server newSourceServer) {
        Server sourceServer;
        try {
            // A missing id takes the catch branch below, which turns this save into an insert of
            // the given object.
            sourceServer = getServerInternal(newSourceServer.getId());

            // Only these six fields are copied onto the stored entity; any other state of the
            // existing record, such as its managed clusters, stays as it was.
            sourceServer.setServerUrl(newSourceServer.getServerUrl());
            sourceServer.setProtocol(newSourceServer.getProtocol());
            sourceServer.setHost(newSourceServer.getHost());
            sourceServer.setPort(newSourceServer.getPort());
            sourceServer.setUsername(newSourceServer.getUsername());
            sourceServer.setClusterTypeClassId(newSourceServer.getClusterTypeClassId());
        } catch (ServerNotFoundException e) {
            sourceServer = newSourceServer;
        }

        return serverRepository.save(sourceServer);
    }


    @Override
    @Transactional
    public Long generateServerId(String serverUrl) {

        // Returns the id of the first stored server with this URL, so repeated calls for one URL
        // give the same id. Only when none exists is a new id drawn; nothing is saved here.
        return serverRepository.findFirstByServerUrl(serverUrl).map(Server::getId)
                .orElseGet(() -> {
                    var id = generateServerId();

                    log.debug("Generated server id {} for URL {}", id, serverUrl);

                    return id;
                });
    }

    protected Long generateServerId() {
        // "ServerPK" selects the sequence from which server ids are drawn.
        return idGeneratorProvider.nextId("ServerPK");
    }

    @Override
    @Transactional
    public void deleteServer(Long id) {
         var sourceServer = getServerInternal(id);

        // A server with any managed clusters cannot be deleted. The error message lists their
        // serverId/clusterId pairs as JSON so the caller knows which sources to remove first.
        if(CollectionUtils.isNotEmpty(sourceServer.getManagedClusters())) {
            try {
                throw new ValidationException("The source server cannot be deleted until all sources have been deleted! Existing sources: %s ".formatted(
                        this.objectMapper.writeValueAsString(sourceServer.getManagedClusters().stream().map(source -> ManagedClusterPK.builder().serverId(source.getServerId()).clusterId(source.getClusterId()).build()).toList())));
            } catch (JsonProcessingException e) {
                // A failure to serialize that list is rethrown as an ApiException instead of the
                // validation error.
                throw new ApiException(e);
            }
        }

        // The credential is keyed by server URL, so it is removed while the entity is still
        // loaded, before the row is deleted in the same transaction.
        credentialService.deleteServerCredential(sourceServer.getServerUrl());

        serverRepository.deleteById(id);
    }
}

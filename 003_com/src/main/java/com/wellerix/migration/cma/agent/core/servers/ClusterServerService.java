/*
 * Manages source server records: looks them up by id or URL, registers new servers, switches a
 * known host between http and https, and deletes servers. Registration saves a credential, gets an
 * id from the master over gRPC, asks the source server for its runtime version and cluster names,
 * saves the server and then creates its clusters. URLs are trimmed where noted and always stripped
 * of a trailing slash before they are stored or matched, so lookups by URL hit the same row.
 * Deletion is refused while managed clusters still reference the server.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.common.utils.UrlUtils;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.ClusterTypeClassNotFoundException;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.servers.ServerRepository;
import com.wellerix.migration.cma.master.core.sources.servers.ServerNotFoundException;
import com.wellerix.migration.cma.master.core.sources.servers.SourceServerNotAvailableException;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Service layer class to handle business logic for sources
 */
@Validated
@Service
@RequiredArgsConstructor
public class ClusterServerService {

  private static final Logger LOGGER = LoggerFactory.getLogger(ClusterServerService.class);

  /**
   * Persists Server entities and is queried by id, by stripped URL and by host.
   */
  private final ServerRepository serverRepository;

  private final CredentialService credentialService;

  /**
   * Creates the cluster rows for a newly registered server and removes them before that server is
   * deleted.
   */
  private final ClusterService clusterService;

  /**
   * New servers take their primary key from this remote call, not from an id chosen locally.
   */
  private final ClusterServerServiceClient clusterServerServiceClient;

  /**
   * Used only in deleteSourceServer, to refuse deletion while managed clusters still reference the
   * server.
   */
  @Lazy
  private final ManagedClusterService managedClusterService;

  /**
   * Returns the source servers
   *
   * @return a collection of server entities
   */
  @Transactional(readOnly = true)
  public Collection<Server> getServers() {
    return serverRepository.findAll();
  }

  /**
   * Returns the server by ID
   *
   * @param id Source server id
   * @return a filtered server entity
   */
  @Transactional(readOnly = true)
  public Server getServer(@NotNull @Min(1) Long id) {
    // The @NotNull and @Min(1) constraints are enforced by method validation on calls through the
    // Spring proxy; a missing row raises ServerNotFoundException.
    return getSourceServerInternal(id);
  }

  /**
   * Returns the server by URL
   *
   * @param serverUrl Source server URL
   * @return a filtered server entity
   */
  public Server getServer(@NotNull String serverUrl) {
    // Method validation only rejects null, so empty and whitespace-only URLs are caught here.
    if (StringUtils.isBlank(serverUrl)) {
      throw new ApiException("Server URL cannot be null or empty");
    }
    return serverRepository.findFirstByServerUrl(UrlUtils.removeTrailingSlash(serverUrl))
        .orElseThrow(() -> new ServerNotFoundException(serverUrl));
  }

  /**
   * Find existing server by host with different protocol (http/https) than the provided new URL.
   *
   * @param newServerUrl The new server URL
   * @return Optional containing the existing server if found with different protocol
   */
  @Transactional(readOnly = true)
  public Optional<Server> findServerWithProtocolChange(@NotNull String newServerUrl) {
    UrlUtils.UrlParts newParts = UrlUtils.getUrlParts(UrlUtils.removeTrailingSlash(newServerUrl));

    // Find server with same host but potentially different protocol
    return serverRepository.findFirstByHost(newParts.getHost())
        .filter(existingServer -> isProtocolChange(existingServer.getProtocol(), newParts.getProtocol()));
  }

  /**
   * Updates the protocol and URL of an existing server
   *
   * @param server    The server to update
   * @param newServerUrl The new URL with different protocol
   * @return Updated server entity
   */
  @Transactional
  public Server updateServerProtocol(@NotNull Server server, @NotNull String newServerUrl) {
    // Normalized the same way createServer stores URLs, so later URL lookups still find this row.
    String cleanUrl = UrlUtils.removeTrailingSlash(StringUtils.trim(newServerUrl));
    UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(cleanUrl);

    // The host is not touched; only the URL, protocol and port are rewritten.
    server.setServerUrl(cleanUrl);
    server.setProtocol(urlParts.getProtocol());
    // Integer.parseInt throws NumberFormatException if the parsed port is not a decimal number,
    // and that happens before anything is saved.
    server.setPort(Integer.parseInt(urlParts.getPort()));

    LOGGER.info("Updated server {} protocol to {}, new URL: {}",
        server.getId(), urlParts.getProtocol(), cleanUrl);

    return serverRepository.save(server);
  }

  /**
   * Checks if the protocol has changed between http and https
   */
  private boolean isProtocolChange(String existingProtocol, String newProtocol) {
    // The match is exact and case-sensitive: ("http","https") and ("https","http") give true,
    // while ("https","https"), ("HTTP","https") or a null protocol give false.
    return ("http".equals(existingProtocol) && "https".equals(newProtocol)) ||
        ("https".equals(existingProtocol) && "http".equals(newProtocol));
  }

  private Server getSourceServerInternal(Long id) {
    return serverRepository.findById(id)
        .orElseThrow(() -> new ServerNotFoundException(id));
  }

  /**
   * Creates a source server entity
   *
   * @param createServer Server creation data
   * @return Created server entity
   */
  @Transactional
  public Server createServer(@Valid @NotNull CreateServer createServer) {
    String serverUrl = StringUtils.trim(createServer.getServerUrl());
    createServer.setServerUrl(UrlUtils.removeTrailingSlash(serverUrl));
    // The trimmed string is validated before any lookup, so an invalid URL never reaches the
    // repository or the remote calls; the slash-stripped copy is what gets stored and matched.
    validateServerUrl(serverUrl);
    // A server already stored under this URL is returned as it is, and the request's username,
    // password and type are then ignored.
    return serverRepository.findFirstByServerUrl(createServer.getServerUrl())
        .orElseGet(() -> createNewServer(createServer));
  }

  private void validateServerUrl(String serverUrl) {
    if (!UrlUtils.isValidUrl(serverUrl)) {
      throw new ApiException("Invalid Source server url: %s".formatted(serverUrl));
    }
  }

  private Server createNewServer(CreateServer createServer) {
    // Checked before the credential is saved or any remote call is made, so an unknown type id
    // leaves nothing behind.
    if (!ClusterTypeClassId.isValidClusterTypeClassId(createServer.getSourceTypeClassId())) {
      throw new ClusterTypeClassNotFoundException(createServer.getSourceTypeClassId());
    }
    String serverUrl = createServer.getServerUrl();
    Credential credential = credentialService.saveServerCredential(serverUrl, createServer.getUsername(),
        createServer.getPassword());
    UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(serverUrl);

    Long serverId = clusterServerServiceClient.generateClusterServerId(serverUrl);
    ClusterTypeClassId classId = ClusterTypeClassId.valueOf(createServer.getSourceTypeClassId());
    Server newSourceServer = Server.builder()
        .id(serverId)
        .serverUrl(serverUrl)
        .protocol(urlParts.getProtocol())
        .host(urlParts.getHost())
        .port(Integer.parseInt(urlParts.getPort()))
        .username(createServer.getUsername())
        .credentials(Set.of(credential))
        .clusterTypeClassId(classId)
        .build();
    // Queries the source server with the not-yet-saved entity, so the version is set before the
    // first save.
    String serverVersion =
        DefaultClusterClientServiceProxy.getServerRuntimeVersion(newSourceServer, classId);
    newSourceServer.setVersion(serverVersion);

    // The saved instance, not the built one, is what cluster creation and the caller receive.
    Server server = serverRepository.save(newSourceServer);
    Set<String> clusterNames = getSourceClusterNames(createServer, server);
    if (CollectionUtils.isEmpty(clusterNames)) {
      LOGGER.error("No clusters found in the source server at {} URL!!",
          createServer.getServerUrl());
      throw new ClusterRegistrationException(
          "No clusters found in the source server at %s URL!".formatted(createServer.getServerUrl()));
    }
    // The cluster list is attached to the returned object and is not saved again here.
    final List<Cluster> sourceClusters = clusterService.createClusters(server, clusterNames);
    server.setClusters(sourceClusters);
    return server;
  }

  private Set<String> getSourceClusterNames(CreateServer createServer, Server newSourceServer) {
    final Set<String> sourceClusterNames = DefaultClusterClientServiceProxy.getClusterNames(newSourceServer,
        ClusterTypeClassId.valueOf(createServer.getSourceTypeClassId()));
    // A null or empty set of names is treated as the server being unreachable.
    if (CollectionUtils.isEmpty(sourceClusterNames)) {
      LOGGER.error("Source server is unavailable at this {} URL!!", createServer.getServerUrl());
      throw new SourceServerNotAvailableException();
    }
    return sourceClusterNames;
  }

  /**
   * Updates a source server entity
   *
   * @param serverView Server view
   * @return Updated server
   */
  @Transactional
  public Server updateServer(@Valid @NotNull ServerView serverView) {
    throw new NotImplementedException();
  }

  /**
   * Deletes a server with given id
   *
   * @param id Server id
   */
  @Transactional
  public void deleteSourceServer(@NotNull @Min(1) Long id) {
    // Checked first, so a server still referenced by managed clusters is left untouched even if it
    // exists.
    if (managedClusterService.managedClustersExist(id)) {
      throw new ManagedClustersExistException(id);
    }
    if (serverRepository.existsById(id)) {
      // Clusters are removed before the server row they belong to.
      clusterService.deleteClusters(id);
      serverRepository.deleteById(id);
    } else {
      throw new ServerNotFoundException(id);
    }
  }

}

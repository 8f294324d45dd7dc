/*
 * Stores and manages source servers through a repository, each public method running in a
 * transaction. Create and update follow the same steps. They normalize and validate the URL,
 * reject an unknown source type, and write the matching plugin id into the transition context.
 * They then ask the live server for its cluster names, and check the current version when there is
 * exactly one cluster. Create returns any existing server with the same URL instead of adding a
 * second one. Update falls back to create for a null or unknown id, and rebuilds clusters only
 * when the host changes.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.am2cm.server.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.common.utils.UrlUtils;

import java.util.ArrayList;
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
public class SourceServerService {
  private static final Logger LOGGER = LoggerFactory.getLogger(SourceServerService.class);

  private final SourceServerRepository sourceServerRepository;
  private final SourceClientService sourceClientService;
  private final SourceClusterService sourceClusterService;
  private final TransitionPluginSourceClusterService
      pluginSourceClusterService;
  private final TransitionContextManager transitionContextManager;

  public SourceServerService(
      SourceServerRepository sourceServerRepository,
      SourceClientService sourceClientService,
      SourceClusterService sourceClusterService,
      TransitionPluginSourceClusterService pluginSourceClusterService,
      TransitionContextManager transitionContextManager) {
    this.sourceServerRepository = sourceServerRepository;
    this.sourceClientService = sourceClientService;
    this.sourceClusterService = sourceClusterService;
    this.pluginSourceClusterService = pluginSourceClusterService;
    this.transitionContextManager = transitionContextManager;
  }

  @Transactional
  public List<SourceServer> getSourceServers() {
    // The repository result is copied into a new ArrayList, so callers can change the returned
    // list without touching the collection the repository gave back.
    return new ArrayList<>(sourceServerRepository.findAll());
  }

  @Transactional
  public SourceServer getSourceServer(Long id) {
    // An id with no row ends in SourceServerNotFoundException rather than null, so callers such as
    // update always get a server back.
    return sourceServerRepository
        .findById(id)
        .orElseThrow(() -> new SourceServerNotFoundException(id));
  }

  @Transactional
  public SourceServer createSourceServer(SourceServerView sourceServerView) {
    // The URL is split after checkServerUrl trims it and strips its trailing slash, so host, port
    // and protocol come from the normalized value.
    checkServerUrl(sourceServerView);
    UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());

    final PluginSourceClusterDefinition sourceClusterDefinition =
        pluginSourceClusterService.getPluginSourceClusterDefinition(
            sourceServerView.getSourceTypeId());
    // A null definition means the source type is unknown, and the request fails before the
    // transition context is touched or anything is stored.
    if (sourceClusterDefinition == null) {
      throw new ApiException(String.format("Source cluster type '%s' is invalid!",
          sourceServerView.getSourceTypeId()));
    }
    // This runs before the duplicate-URL lookup, so the context is switched even when an existing
    // server is returned.
    updatePluginIdInTransitionContext(sourceServerView);

    return sourceServerRepository
        .findFirstByServerUrl(sourceServerView.getServerUrl())
        .orElseGet(() -> createNewSourceServer(sourceServerView, urlParts, sourceClusterDefinition));
  }

  private SourceServer createNewSourceServer(SourceServerView sourceServerView,
      UrlUtils.UrlParts urlParts, PluginSourceClusterDefinition sourceClusterDefinition) {
    // Integer.parseInt throws NumberFormatException if the port part of the URL is not a number.
    final SourceServer newSourceServer = SourceServer.builder()
        .serverUrl(sourceServerView.getServerUrl())
        .protocol(urlParts.getProtocol())
        .host(urlParts.getHost())
        .port(Integer.parseInt(urlParts.getPort()))
        .username(sourceServerView.getUsername())
        .password(sourceServerView.getPassword())
        .sourceTypeId(sourceServerView.getSourceTypeId())
        .configureSsh(sourceClusterDefinition.isConfigureSsh())
        .build();

    // Cluster names are read from the live server before anything is saved, so a server that
    // returns none is never persisted.
    final Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView,
        newSourceServer);
    // The version check runs only for exactly one cluster; with two or more clusters no version is
    // checked.
    if (sourceClusterNames.size() == 1) {
      final String currentVersion = sourceClientService.getCurrentVersion(
          newSourceServer, sourceClusterNames.iterator().next());
      pluginSourceClusterService.checkSourceClusterTypeAndCurrentVersion(
          sourceClusterDefinition, currentVersion);
    }
    // On create, SSH settings are fixed defaults (root, port 22, auto-configure), and the view's
    // SSH fields are not used.
    if (newSourceServer.isConfigureSsh()) {
      newSourceServer.setSshUser("root");
      newSourceServer.setSshPort(22);
      newSourceServer.setAutoConfigureSsh(true);
    }

    final String sourceServerVersion = sourceClientService.getServerRuntimeVersion(
        newSourceServer);
    newSourceServer.setVersion(sourceServerVersion);

    // Clusters are created against the instance that save returns, and then attached to it.
    final SourceServer sourceServer = sourceServerRepository.save(newSourceServer);
    final List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(
        sourceServer, sourceClusterNames);

    sourceServer.setClusters(sourceClusters);
    return sourceServer;
  }

  private Set<String> getSourceClusterNames(SourceServerView sourceServerView,
                                            SourceServer newSourceServer) {
    final Set<String> sourceClusterNames = sourceClientService.getSourceClusterNames(newSourceServer);
    // Spring's CollectionUtils.isEmpty treats both null and an empty set as unavailable.
    if (CollectionUtils.isEmpty(sourceClusterNames)) {
      LOGGER.error("Source server is unavailable at this {} URL!!", sourceServerView.getServerUrl());
      throw new SourceServerNotAvailableException();
    }
    return sourceClusterNames;
  }

  @Transactional
  public SourceServer updateSourceServer(SourceServerView sourceServerView) {

    Long id = sourceServerView.getId();
    // A missing or unknown id is handled as a create, which may return an already stored server
    // that has the same URL.
    if (id == null || !sourceServerRepository.existsById(id)) {
      return createSourceServer(sourceServerView);
    } else {
      checkServerUrl(sourceServerView);

      SourceServer sourceServer = getSourceServer(id);
      final PluginSourceClusterDefinition newSourceClusterDefinition =
          pluginSourceClusterService.getPluginSourceClusterDefinition(
              sourceServerView.getSourceTypeId());
      if (newSourceClusterDefinition == null) {
        throw new ApiException(String.format("Source cluster type '%s' is invalid!",
            sourceServerView.getSourceTypeId()));
      }
      updatePluginIdInTransitionContext(sourceServerView);

      final UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());
      // The host is compared before the fields are overwritten, and StringUtils.equals treats two
      // nulls as equal. Changing only the port or protocol therefore keeps the existing clusters.
      final boolean hostNameChanged = !StringUtils.equals(sourceServer.getHost(), urlParts.getHost());
      sourceServer.setServerUrl(sourceServerView.getServerUrl());
      sourceServer.setProtocol(urlParts.getProtocol());
      sourceServer.setHost(urlParts.getHost());
      sourceServer.setPort(Integer.parseInt(urlParts.getPort()));
      sourceServer.setUsername(sourceServerView.getUsername());
      sourceServer.setPassword(sourceServerView.getPassword());
      sourceServer.setSourceTypeId(sourceServerView.getSourceTypeId());

      // Unlike create, update takes SSH values from the view. When the type does not configure
      // SSH, the user, key and flags are cleared, but sshPort keeps its old value.
      if (newSourceClusterDefinition != null && newSourceClusterDefinition.isConfigureSsh()) {
        sourceServer.setConfigureSsh(true);
        sourceServer.setSshUser(sourceServerView.getSshUser());
        sourceServer.setSshPort(sourceServerView.getSshPort());
        sourceServer.setSshKey(sourceServerView.getSshKey());
        sourceServer.setAutoConfigureSsh(sourceServerView.isAutoConfigureSsh());
      } else {
        sourceServer.setConfigureSsh(false);
        sourceServer.setSshUser(null);
        sourceServer.setSshKey(null);
        sourceServer.setAutoConfigureSsh(false);
      }

      // Names are fetched after the new URL and credentials are set, so this checks the updated
      // connection details.
      final Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView,
          sourceServer);
      if (sourceClusterNames.size() == 1) {
        final String currentVersion = sourceClientService.getCurrentVersion(
            sourceServer, sourceClusterNames.iterator().next());
        pluginSourceClusterService.checkSourceClusterTypeAndCurrentVersion(
            newSourceClusterDefinition, currentVersion);
      }

      // A host change deletes the server's clusters by server id and recreates them from the names
      // just fetched.
      if (hostNameChanged) {
        sourceClusterService.deleteSourceCluster(sourceServer.getId());
        final List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(
            sourceServer, sourceClusterNames);
        sourceServer.setClusters(sourceClusters);
      }
      return sourceServer;
    }
  }

  @Transactional
  public void deleteSourceServer(Long id) {
    // The explicit existence check makes an unknown id end in SourceServerNotFoundException.
    if (!sourceServerRepository.existsById(id)) throw new SourceServerNotFoundException(id);
    sourceServerRepository.deleteById(id);
  }

  private void checkServerUrl(SourceServerView sourceServerView) {
    // StringUtils.trim returns null for a null URL, and that null is passed on to isValidUrl.
    final String serverUrl = StringUtils.trim(sourceServerView.getServerUrl());
    if (!UrlUtils.isValidUrl(serverUrl)) {
      throw new ApiException(String.format("Invalid Source server url: %s", serverUrl));
    }
    sourceServerView.setServerUrl(UrlUtils.removeTrailingSlash(serverUrl));
  }

  private void updatePluginIdInTransitionContext(SourceServerView sourceServerView) {
    final List<TransitionPluginSourceCluster> sourceClusters =
        pluginSourceClusterService.getTransitionPluginSourceClustersByType(
            sourceServerView.getSourceTypeId());

    // When no plugin source clusters exist for the type, the transition context is left unchanged.
    if (org.apache.commons.collections.CollectionUtils.isNotEmpty(sourceClusters)) {
      final List<String> pluginIds = getPluginIdsBySourceClusters(sourceClusters);

      if (org.apache.commons.collections.CollectionUtils.isEmpty(pluginIds)) {
        throw new ApiException(String.format("There is no plugin with the %s source type",
            sourceServerView.getSourceTypeId()));
      } else if (pluginIds.size() != 1) {
        // With several plugins for the type, the first id in list order is used and the full list
        // is logged.
        LOGGER.info(String.format(
            "There is more than one plugin with %s source type, temporarily using %s",
            sourceServerView.getSourceTypeId(), pluginIds));
      }
      transitionContextManager.updateTransitionContext(pluginIds.get(0));
    }
  }

  private static List<String> getPluginIdsBySourceClusters(
      List<TransitionPluginSourceCluster> sourceClusters) {
    // distinct() keeps the first occurrence of each id, so the order of the source clusters
    // decides which plugin id is used.
    return sourceClusters.stream()
        .map(TransitionPluginSourceCluster::getTransitionPluginId)
        .distinct()
        .collect(Collectors.toList());
  }
}

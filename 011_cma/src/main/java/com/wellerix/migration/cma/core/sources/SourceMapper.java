/*
 * Static helpers that turn source domain entities into view objects: servers, clusters, sources
 * and source types, singly or as lists, plus a page of sources. Server and source views carry a
 * secret, either a server password or an SSH key. When DataMaskingUtils reports masking enabled,
 * that secret is masked from the entity's own field; otherwise it is read from the
 * CredentialProvider, keyed by server URL or view id. A missing credential is logged and leaves
 * that secret null in the view rather than failing the mapping.
 */
package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceType;
import com.wellerix.migration.cma.commons.utils.CredentialUtils;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterView;
import com.wellerix.migration.cma.core.sources.servers.SourceServerView;
import com.wellerix.migration.cma.core.sources.types.SourceTypeView;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.targets.clusters.ServiceView;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class SourceMapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(SourceMapper.class);

  /**
   * Private constructor; the class is used only through its static methods.
   */
  private SourceMapper() {}

  public static List<SourceServerView> toSourceServerViews(
      CredentialProvider credentialProvider, Collection<SourceServer> sourceServers) {
    return sourceServers.stream()
        .map(sourceServer -> toSourceServerView(credentialProvider, sourceServer))
        .collect(Collectors.toList());
  }

  public static SourceServerView toSourceServerView(
      CredentialProvider credentialProvider, SourceServer sourceServer) {
    // The server URL is both shown in the view and used as the key for the credential lookup.
    String serverUrl = sourceServer.getServerUrl();
    String password;

    if (DataMaskingUtils.isEnabledMasking()) {
      password = DataMaskingUtils.maskPassword(sourceServer.getPassword());
    } else {
      // Takes the secret key of the credential found for serverUrl. If CredentialUtils returns
      // null, the orElseGet branch logs the server id and URL, and the view gets a null password.
      password =
          Optional.ofNullable(CredentialUtils.getServerPassword(credentialProvider, serverUrl))
              .map(Credential::getSecretKey)
              .orElseGet(
                  () -> {
                    LOGGER.error(
                        "Failed to get the password for the SourceServer(id: {}, url: {}) because the credential assigned to is missing!",
                        sourceServer.getId(),
                        serverUrl);
                    return null;
                  });
    }
    return SourceServerView.builder()
        .id(sourceServer.getId())
        .serverUrl(serverUrl)
        .username(sourceServer.getUsername())
        .password(password)
        .sourceTypeClassId(sourceServer.getSourceTypeClassId().name())
        .build();
  }

  public static List<SourceClusterView> toSourceClusterViews(
      Collection<SourceCluster> sourceClusters) {
    return sourceClusters.stream()
        .map(SourceMapper::toSourceClusterView)
        .collect(Collectors.toList());
  }

  /**
   * Hosts and the source type id must be non-null, since both are dereferenced directly. Services
   * may be null: wrapping them in Optional and then flat-mapping turns null into an empty list, so
   * a cluster with no services maps to services = [].
   */
  public static SourceClusterView toSourceClusterView(SourceCluster sourceCluster) {
    return SourceClusterView.builder()
        .sourceServerId(sourceCluster.getSourceServerId())
        .clusterId(sourceCluster.getClusterId())
        .sourceTypeId(sourceCluster.getSourceTypeId().name())
        .hosts(
            sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName)
                .collect(Collectors.toList()))
        .services(
            Optional.ofNullable(sourceCluster.getServices()).stream()
                .flatMap(Collection::stream)
                .map(
                    service -> {
                      // Each service copies name, type, link and version into a ServiceView; no
                      // field is transformed.
                      return ServiceView.builder()
                          .name(service.getServiceName())
                          .type(service.getServiceType())
                          .link(service.getServiceLink())
                          .version(service.getServiceVersion())
                          .build();
                    })
                .collect(Collectors.toList()))
        .clusterStatus(sourceCluster.getClusterStatus())
        .clusterManagerLink(sourceCluster.getClusterManagerLink())
        .runtimeVersion(sourceCluster.getRuntimeVersion())
        .build();
  }

  /**
   * Maps only the current page's content but rebuilds the PageImpl with the original pageable and
   * total count, so paging metadata survives. For example, page index 2 of size 10 over 35 sources
   * holds 10 views and still reports 35 total and 4 pages.
   */
  public static Page<SourceView> toSourceViews(
      CredentialProvider credentialProvider, Page<Source> sources) {
    return new PageImpl<>(
        sources.stream()
            .map(source -> toSourceView(credentialProvider, source))
            .collect(Collectors.toList()),
        sources.getPageable(),
        sources.getTotalElements());
  }

  /**
   * List overload with no paging metadata; each element goes through the same toSourceView
   * mapping.
   */
  public static List<SourceView> toSourceViews(
      CredentialProvider credentialProvider, List<Source> sources) {
    return sources.stream()
        .map(source -> toSourceView(credentialProvider, source))
        .collect(Collectors.toList());
  }

  public static SourceView toSourceView(CredentialProvider credentialProvider, Source source) {
    String sshKey;

    if (DataMaskingUtils.isEnabledMasking()) {
      sshKey = DataMaskingUtils.maskPassword(source.getSshKey());
    } else {
      // The SSH key credential is looked up by the source's view id. When it is absent, the error
      // is logged and the view's SSH settings carry a null key.
      sshKey =
          Optional.ofNullable(CredentialUtils.getSshKey(credentialProvider, source.getViewId()))
              .map(Credential::getSecretKey)
              .orElseGet(
                  () -> {
                    LOGGER.error(
                        "Failed to get the sshKey for the Source(viewId: {}) because the credential assigned to is missing!",
                        source.getViewId());
                    return null;
                  });
    }
    // The source server, the source type and its type class must all be present, because their
    // getters are chained without null checks. The server icon comes from the type class, not from
    // the server.
    return SourceView.builder()
        .viewId(source.getViewId())
        .serverId(source.getSourceServerId())
        .clusterId(source.getSourceClusterId())
        .name(source.getName())
        .serverUrl(source.getSourceServer().getServerUrl())
        .sourceTypeId(source.getSourceTypeId())
        .sourceTypeName(source.getSourceType().getName())
        .sourceTypeIcon(source.getSourceType().getSvgIcon())
        .sourceServerIcon(source.getSourceType().getTypeClass().getServerSvgIcon())
        .sshSettings(
            SshSettings.builder()
                .autoConfigureSsh(source.isAutoConfigureSsh())
                .sshPort(source.getSshPort())
                .sshUser(source.getSshUser())
                .sshKey(sshKey)
                .type(source.getSshSettingType())
                .build())
        .build();
  }

  public static List<SourceTypeView> toSourceTypeViews(List<SourceType> sourceTypes) {
    return sourceTypes.stream().map(SourceMapper::toSourceTypeView).collect(Collectors.toList());
  }

  /**
   * Flattens the source type and its type class into nested views. The class view holds its own
   * id, name and icon, plus a server sub-view built from the class's server name and server icon.
   */
  public static SourceTypeView toSourceTypeView(SourceType sourceType) {
    return SourceTypeView.builder()
        .type(sourceType.getType().name())
        .name(sourceType.getName())
        .svgIcon(sourceType.getSvgIcon())
        .configureSsh(sourceType.isConfigureSsh())
        .autoConfigureSsh(sourceType.isAutoConfigureSsh())
        .defaultSshPort(sourceType.getDefaultSshPort())
        .defaultSshUser(sourceType.getDefaultSshUser())
        .typeClass(
            SourceTypeView.SourceTypeClassView.builder()
                .classId(sourceType.getTypeClass().getClassId())
                .name(sourceType.getTypeClass().getName())
                .svgIcon(sourceType.getTypeClass().getSvgIcon())
                .server(
                    SourceTypeView.SourceServerTypeView.builder()
                        .name(sourceType.getTypeClass().getServerName())
                        .svgIcon(sourceType.getTypeClass().getServerSvgIcon())
                        .build())
                .build())
        .build();
  }
}

/*
 * Converts domain objects (servers, clusters, managed clusters and cluster types) into view
 * objects made with their builders. Each kind has a method for one item, and list or page variants
 * that map every element through it. Secrets in server and source views come from one of two
 * places. When DataMaskingUtils reports masking enabled, the value stored on the entity goes
 * through maskPassword. Otherwise the real secret is fetched through the CredentialProvider, and a
 * missing credential is logged and left null instead of failing. The class has no state besides
 * its logger and cannot be instantiated.
 */
package com.wellerix.migration.cma.master.core.sources;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.utils.CredentialUtils;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;
import com.wellerix.migration.cma.master.core.clusters.types.SourceTypeView;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterView;
import com.wellerix.migration.cma.master.core.sources.servers.SourceServerView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class SourceMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceMapper.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private SourceMapper() {
    }

    /**
     * Keeps the collection's iteration order; an empty collection gives an empty list.
     */
    public static List<SourceServerView> toSourceServerViews(CredentialProvider credentialProvider,
                                                             Collection<Server> sourceServers) {
        return sourceServers.stream().map(sourceServer -> toSourceServerView(credentialProvider, sourceServer))
                .toList();
    }

    /**
     * Only the password depends on masking. With masking on, it is derived from the entity's own
     * password field. Otherwise it is the secret key of the credential that CredentialUtils finds
     * for the server URL. A missing credential gives an error log and a view whose password is
     * null, while the other fields are still filled.
     */
    public static SourceServerView toSourceServerView(CredentialProvider credentialProvider,
                                                      Server sourceServer) {
        String serverUrl = sourceServer.getServerUrl();
        String password;
        if (DataMaskingUtils.isEnabledMasking()) {
            password = DataMaskingUtils.maskPassword(sourceServer.getPassword());
        } else {
            password = Optional.ofNullable(CredentialUtils.getServerPassword(credentialProvider, serverUrl))
                    .map(Credential::getSecretKey)
                    .orElseGet(() -> {
                        // Logged as an error but not thrown, so one server with a missing
                        // credential does not stop a whole list from being mapped.
                        LOGGER.error("Failed to get the password for the Server(id: {}, url: {}) because the credential assigned to is missing!",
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
                .sourceTypeClassId(sourceServer.getClusterTypeClassId().name())
                .build();
    }

    /**
     * Maps each cluster through toSourceClusterView; no secrets are involved, so no credential
     * provider is taken.
     */
    public static List<SourceClusterView> toSourceClusterViews(Collection<Cluster> clusters) {
        return clusters.stream().map(SourceMapper::toSourceClusterView).toList();
    }

    /**
     * Null host or service collections become empty lists in the view, not nulls. Host names are
     * sorted in natural String order, so hosts "node-b" and "node-a" appear as ["node-a",
     * "node-b"]. Services keep the collection's iteration order, and each is copied field by field
     * into a ServiceView.
     */
    public static SourceClusterView toSourceClusterView(Cluster cluster) {
        return SourceClusterView.builder()
                .serverId(cluster.getServerId())
                .clusterId(cluster.getClusterId())
                .clusterTypeId(cluster.getClusterTypeId().name())
                .hosts(Optional.ofNullable(cluster.getHosts()).orElse(Collections.emptySet())
                        .stream().map(ClusterHost::getHostName).sorted().toList())
                .services(Optional.ofNullable(cluster.getServices()).stream().flatMap(Collection::stream)
                        .map(service -> ServiceView.builder()
                                .name(service.getServiceName())
                                .type(service.getServiceType())
                                .link(service.getServiceLink())
                                .version(service.getServiceVersion())
                                .build())
                        .toList())
                .clusterStatus(cluster.getClusterStatus())
                .clusterManagerLink(cluster.getClusterManagerLink())
                .runtimeVersion(cluster.getRuntimeVersion())
                .build();
    }

    /**
     * Rebuilds the page with the same Pageable and total element count, so only the content is
     * converted. For example, a page of 10 taken from 35 sources still reports 35 elements and 4
     * pages.
     */
    public static Page<SourceView> toSourceViews(CredentialProvider credentialProvider,
                                                 Page<ManagedCluster> sources) {
        return new PageImpl<>(sources.stream()
                .map(source -> toSourceView(credentialProvider, source)).toList(),
                sources.getPageable(),
                sources.getTotalElements());
    }

    /**
     * Same per-element mapping as the page overload, for a plain list with no paging data.
     */
    public static List<SourceView> toSourceViews(CredentialProvider credentialProvider,
                                                 List<ManagedCluster> sources) {
        return sources.stream()
                .map(source -> toSourceView(credentialProvider, source)).toList();
    }

    /**
     * Masking and lookup work as in toSourceServerView, but for two secrets, the SSH key and the
     * sudo password, both keyed by the source's viewId. Each missing credential is logged on its
     * own, so one can be null while the other is set.
     */
    public static SourceView toSourceView(CredentialProvider credentialProvider, ManagedCluster source) {
        String sshKey;
        String sudoPassword;
        if (DataMaskingUtils.isEnabledMasking()) {
            sshKey = DataMaskingUtils.maskPassword(source.getSshKey());
            sudoPassword = DataMaskingUtils.maskPassword(source.getSudoPassword());
        } else {
            sshKey = Optional.ofNullable(CredentialUtils.getSshKey(credentialProvider, source.getViewId()))
                    .map(Credential::getSecretKey)
                    .orElseGet(() -> {
                        LOGGER.error("Failed to get the sshKey for the ManagedCluster(viewId: {}) because the credential assigned to is missing!",
                                source.getViewId());
                        return null;
                    });
            sudoPassword = Optional.ofNullable(CredentialUtils.getSudoPassword(credentialProvider, source.getViewId()))
                    .map(Credential::getSecretKey)
                    .orElseGet(() -> {
                        LOGGER.error("Failed to get the sudoPassword for the ManagedCluster(viewId: {}) because the credential assigned to is missing!",
                                source.getViewId());
                        return null;
                    });
        }
        // The server URL and the three icons are read through the linked Server and ClusterType,
        // so those associations must be non-null here. The SSH fields are grouped into a nested
        // SshSettings that carries the resolved key.
        return SourceView.builder()
                .viewId(source.getViewId())
                .serverId(source.getServerId())
                .clusterId(source.getClusterId())
                .name(source.getName())
                .serverUrl(source.getServer().getServerUrl())
                .clusterTypeId(source.getClusterTypeId())
                .sourceTypeName(source.getClusterType().getName())
                .sourceTypeIcon(source.getClusterType().getSvgIcon())
                .sourceServerIcon(source.getClusterType().getTypeClass().getServerSvgIcon())
                .sshSettings(SshSettings.builder()
                        .autoConfigureSsh(source.isAutoConfigureSsh())
                        .sshPort(source.getSshPort())
                        .sshUser(source.getSshUser())
                        .sshKey(sshKey)
                        .type(source.getSshSettingType())
                        .build())
                .sudoPassword(sudoPassword)
                .build();
    }

    /**
     * Order follows the input list; each element goes through toSourceTypeView.
     */
    public static List<SourceTypeView> toSourceTypeViews(List<ClusterType> clusterTypes) {
        return clusterTypes.stream().map(SourceMapper::toSourceTypeView).toList();
    }

    /**
     * Flattens a ClusterType into a view with two nested levels. The first is the type class (id,
     * name and icon). Inside it is the server kind for that class, whose name and icon also come
     * from the type class.
     */
    public static SourceTypeView toSourceTypeView(ClusterType clusterType) {
        return SourceTypeView.builder()
                .type(clusterType.getType().name())
                .name(clusterType.getName())
                .svgIcon(clusterType.getSvgIcon())
                .configureSsh(clusterType.isConfigureSsh())
                .autoConfigureSsh(clusterType.isAutoConfigureSsh())
                .defaultSshPort(clusterType.getDefaultSshPort())
                .defaultSshUser(clusterType.getDefaultSshUser())
                .typeClass(SourceTypeView.SourceTypeClassView.builder()
                        .classId(clusterType.getTypeClass().getClassId())
                        .name(clusterType.getTypeClass().getName())
                        .svgIcon(clusterType.getTypeClass().getSvgIcon())
                        .server(SourceTypeView.SourceServerTypeView.builder()
                                .name(clusterType.getTypeClass().getServerName())
                                .svgIcon(clusterType.getTypeClass().getServerSvgIcon())
                                .build())
                        .build())
                .build();
    }
}

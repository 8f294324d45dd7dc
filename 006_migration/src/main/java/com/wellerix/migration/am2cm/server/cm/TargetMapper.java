/*
 * Converts persisted target entities into the view objects used in responses, and builds target
 * cluster host entities from host names or source cluster hosts. All methods are static and keep
 * no state, and the private constructor prevents instances. The list variants stream their input
 * through the single-item mapper and keep input order. They throw if the collection itself is
 * null.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterView;
import com.wellerix.migration.am2cm.server.cm.servers.TargetServerView;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingView;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class TargetMapper {

    private TargetMapper() {}

    /**
     * Passes the server's own id as the fallback, so the result's id is exactly getId(), including
     * null for an unsaved server.
     */
    public static TargetServerView toTargetServerView(TargetServer targetServer) {
        return toTargetServerView(targetServer, targetServer.getId());
    }

    /**
     * The view id is the server id when it is set, and defaultTargetServerId only when getId() is
     * null; for example, an unsaved server with default 7 yields id 7. Every other field,
     * including the admin and SSH settings, is copied one to one.
     */
    public static TargetServerView toTargetServerView(TargetServer targetServer,
            Long defaultTargetServerId) {
        return TargetServerView.builder()
                .id((Long) Optional.ofNullable(targetServer.getId()).orElse(defaultTargetServerId))
                .cmHost(targetServer.getHost())
                .cmPort(targetServer.getPort())
                .cmProtocol(targetServer.getProtocol())
                .cmAdminUser(targetServer.getAdminUser())
                .cmAdminPwd(targetServer.getAdminPwd())
                .cmDbType(targetServer.getCmDbType())
                .cmDbHost(targetServer.getCmDbHost())
                .cmDbName(targetServer.getCmDbName())
                .cmDbUser(targetServer.getCmDbUser())
                .sshKey(targetServer.getSshKey())
                .sshUser(targetServer.getSshUser())
                .sshPort(targetServer.getSshPort())
                .autoConfigureSsh(targetServer.isAutoConfigureSsh())
                .installCm(targetServer.isInstallCm())
                .validateCm(targetServer.isValidateCm())
                .configureSsh(targetServer.isConfigureSsh())
                .specifyPort(targetServer.isSpecifyPort())
                .specifyHosts(targetServer.isSpecifyHosts())
                .specifyServerUrl(targetServer.isSpecifyServerUrl())
                .targetHostnames(targetServer.getTargetHostnames())
                .transitionTypeId(targetServer.getTransitionTypeId())
                .serverType(targetServer.getType())
                .build();
    }

    public static List<TargetClusterView> toTargetClusterViews(Collection<TargetCluster> targetClusters) {
        return targetClusters.stream()
                .map(TargetMapper::toTargetClusterView)
                .collect(Collectors.toList());
    }

    /**
     * A null host set is treated as empty, so the view gets an empty host-name list rather than
     * failing. Otherwise the names follow the set's iteration order.
     */
    public static TargetClusterView toTargetClusterView(TargetCluster targetCluster) {
        return TargetClusterView.builder()
                .cmServerId(targetCluster.getTargetServerId())
                .clusterId(targetCluster.getClusterId())
                .hosts(((Set<TargetClusterHost>) Optional.ofNullable(targetCluster.getHosts())
                        .orElse(Collections.emptySet()))
                            .stream()
                            .map(TargetClusterHost::getHostName)
                            .collect(Collectors.toList()))
                .build();
    }

    /**
     * Merges the per-cluster key and value from the setting with display metadata from its
     * UserSettingDef. That definition must be non-null, because its getters are called directly.
     */
    public static TargetUserSettingView toTargetUserSettingView(TargetUserSetting userSetting) {
        UserSettingDef userSettingDef = userSetting.getUserSettingDef();

        return TargetUserSettingView.builder()
                .clusterId(userSetting.getClusterId())
                .cmServerId(userSetting.getTargetServerId())
                .key(userSetting.getSettingKey())
                .value(userSetting.getSettingValue())
                .serviceName(userSetting.getServiceDisplayName())
                .visible(userSettingDef.isVisible())
                .editable(userSettingDef.isEditable())
                .orderNo(userSettingDef.getOrderNo())
                .groupNo(userSettingDef.getGroupNo())
                .label(userSettingDef.getLabel())
                .displayType(userSettingDef.getDisplayType())
                .size(userSettingDef.getSize())
                .build();
    }

    public static List<TargetUserSettingView> toTargetUserSettingViews(Collection<TargetUserSetting> userSettings) {
        return userSettings.stream().map(TargetMapper::toTargetUserSettingView).collect(Collectors.toList());
    }

    /**
     * Unlike toTargetClusterView, this streams the source host set without a null check. It then
     * hands the host names to the collection overload.
     */
    public static Set<TargetClusterHost> toTargetClusterHosts(SourceCluster sourceCluster, Long targetServerId, String clusterId) {
        return toTargetClusterHosts(sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName)
                .collect(Collectors.toList()), targetServerId, clusterId);
    }

    /**
     * Builds one host entity per name, all sharing the given server and cluster ids. The results
     * go into a Set, so whether duplicate names collapse depends on TargetClusterHost equality. An
     * empty input gives an empty set.
     */
    public static Set<TargetClusterHost> toTargetClusterHosts(Collection<String> hosts, Long targetServerId, String clusterId) {
        return hosts
                .stream()
                .map(hostName -> TargetClusterHost.builder()
                        .targetServerId(targetServerId)
                        .clusterId(clusterId)
                        .hostName(hostName)
                        .build())
                .collect(Collectors.toSet());
    }

    /**
     * Maps every target in list order, and an empty list gives an empty list.
     */
    public static List<TargetView> toTargetViews(List<Target> targets) {
        return targets
                .stream()
                .map(TargetMapper::toTargetView)
                .collect(Collectors.toList());
    }

    /**
     * Copies only the composite key and the display name, and nothing else from the target reaches
     * the view.
     */
    public static TargetView toTargetView(Target target) {
        return TargetView.builder()
                .targetServerId(target.getTargetServerId())
                .targetClusterId(target.getTargetClusterId())
                .name(target.getName())
                .build();
    }
}

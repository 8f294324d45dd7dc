/*
 * Converts target entities into the view objects returned by the REST layer, and builds target
 * cluster host entities from lists of host names. Every method is static and keeps no state. The
 * collection variants stream their input through the single-item mapper, so the order of the
 * result lists follows the iteration order of the input collection. The server view copies
 * connection, database, SSH and option fields one to one, while the user-setting view merges a
 * setting with its definition.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterView;
import com.wellerix.migration.am2cm.server.cm.servers.TargetServerView;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingView;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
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

    /**
     * Private so the class is used only through its static methods.
     */
    private TargetMapper() {}

    /**
     * Uses the server's own id as the fallback, so the view id is simply the server id, null
     * included.
     */
    public static TargetServerView toTargetServerView(TargetServer targetServer) {
        return toTargetServerView(targetServer, targetServer.getId());
    }

    /**
     * The id falls back to defaultTargetServerId only when the server's id is null. For example,
     * an unsaved server with id null and a default of 7 yields a view with id 7, while a saved
     * server with id 3 keeps 3 whatever the default.
     */
    public static TargetServerView toTargetServerView(TargetServer targetServer, Long defaultTargetServerId) {
        return TargetServerView.builder()
                .id(Optional.ofNullable(targetServer.getId()).orElse(defaultTargetServerId))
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
                .targetHostnames(targetServer.getTargetHostnames())
                .transitionTypeId(targetServer.getTransitionTypeId())
                .serverType(targetServer.getType())
                .build();
    }

    public static List<TargetClusterView> toTargetClusterViews(Collection<TargetCluster> targetClusters) {
        return targetClusters.stream().map(TargetMapper::toTargetClusterView).collect(Collectors.toList());
    }

    /**
     * A null host set becomes an empty hosts list instead of failing. Only the host names are
     * kept, in the set's iteration order.
     */
    public static TargetClusterView toTargetClusterView(TargetCluster targetCluster) {
        return TargetClusterView.builder()
                .cmServerId(targetCluster.getTargetServerId())
                .clusterId(targetCluster.getClusterId())
                .hosts(Optional.ofNullable(targetCluster.getHosts()).orElse(Collections.emptySet())
                        .stream()
                        .map(TargetClusterHost::getHostName)
                        .collect(Collectors.toList()))
                .build();
    }

    public static TargetUserSettingView toTargetUserSettingView(TargetUserSetting userSetting) {
        // The definition supplies visibility, editability, order, group, label, display type and
        // size. A setting with a null definition therefore fails here with a NullPointerException.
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
     * Extracts the source cluster's host names and reuses the collection overload; the source
     * cluster's host set must not be null.
     */
    public static Set<TargetClusterHost> toTargetClusterHosts(SourceCluster sourceCluster,
                                                              Long targetServerId,
                                                              String clusterId) {
        return toTargetClusterHosts(sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName).collect(Collectors.toList()), targetServerId, clusterId);
    }

    /**
     * Every host gets the same target server id and cluster id. Because the result is collected
     * into a set, duplicate host names collapse only if TargetClusterHost equality treats the
     * resulting entities as equal.
     */
    public static Set<TargetClusterHost> toTargetClusterHosts(Collection<String> hosts, Long targetServerId,
                                                               String clusterId) {
        return hosts
                .stream()
                .map(hostName -> TargetClusterHost.builder()
                        .targetServerId(targetServerId)
                        .clusterId(clusterId)
                        .hostName(hostName)
                        .build())
                .collect(Collectors.toSet());
    }
}

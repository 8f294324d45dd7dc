/*
 * Converts the tool's stored CM entities into the view objects handed to callers, and builds
 * CmClusterHost entities from host-name collections. All methods are static and hold no state. The
 * list and set converters stream their input through the single-item converters, so any rule in a
 * single-item method holds for every element. Host entities bind each name to a server id and a
 * cluster id; toCmClusterView keeps only the names.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterHost;
import com.wellerix.migration.am2cm.server.cm.clusters.CmClusterView;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterHost;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.cm.servers.CmServerView;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSetting;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSettingView;
import com.wellerix.migration.am2cm.server.cm.settings.UserSettingDef;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CmMapper {

  /**
   * Private so the class is used only through its static methods.
   */
  private CmMapper() {

  }

  /**
   * Passes the entity's own id as the fallback, so the view id is simply the entity id, null
   * included.
   */
  public static CmServerView toCmServerView(CmServer cmServer) {
    return toCmServerView(cmServer, cmServer.getId());
  }

  /**
   * The view id falls back to defaultCmServerId only when the entity id is null. For example, an
   * unsaved server with id null and default 7 yields a view id of 7, while a non-null entity id
   * always wins.
   */
  public static CmServerView toCmServerView(CmServer cmServer, Long defaultCmServerId) {
    return CmServerView.builder()
        .id(Optional.ofNullable(cmServer.getId()).orElse(defaultCmServerId))
        .cmHost(cmServer.getHost())
        .cmPort(cmServer.getPort())
        .cmProtocol(cmServer.getProtocol())
        .cmAdminUser(cmServer.getAdminUser())
        .cmAdminPwd(cmServer.getAdminPwd())
        .cmDbType(cmServer.getCmDbType())
        .cmDbHost(cmServer.getCmDbHost())
        .cmDbName(cmServer.getCmDbName())
        .cmDbUser(cmServer.getCmDbUser())
        .sshKey(cmServer.getSshKey())
        .sshUser(cmServer.getSshUser())
        .sshPort(cmServer.getSshPort())
        .autoConfigureSsh(cmServer.isAutoConfigureSsh())
        .installCm(cmServer.isInstallCm())
        .validateCm(cmServer.isValidateCm())
        .configureSsh(cmServer.isConfigureSsh())
        .build();
  }

  public static List<CmClusterView> toCmClusterViews(Collection<CmCluster> cmClusters) {
    return cmClusters.stream()
        .map(CmMapper::toCmClusterView)
        .collect(Collectors.toList());
  }

  /**
   * A null host set becomes an empty list; otherwise each host entity is reduced to its name, in
   * the set's iteration order.
   */
  public static CmClusterView toCmClusterView(CmCluster cmCluster) {
    return CmClusterView.builder()
        .cmServerId(cmCluster.getCmServerId())
        .clusterId(cmCluster.getClusterId())
        .hosts(Optional.ofNullable(cmCluster.getHosts()).orElse(Collections.emptySet())
            .stream().map(CmClusterHost::getHostName)
            .collect(Collectors.toList()))
        .build();
  }

  /**
   * Merges the stored key and value with display metadata from the linked definition. The
   * definition must be present, since a null one fails with NullPointerException on its first
   * read.
   */
  public static CmUserSettingView toCmUserSettingView(CmUserSetting userSetting) {
    UserSettingDef userSettingDef = userSetting.getUserSettingDef();
    return CmUserSettingView.builder()
        .clusterId(userSetting.getClusterId())
        .cmServerId(userSetting.getCmServerId())
        .key(userSetting.getSettingKey())
        .value(userSetting.getSettingValue())
        .serviceName(userSetting.getServiceDisplayName())
        .enabled(userSettingDef.isEnabled())
        .visible(userSettingDef.isVisible())
        .editable(userSettingDef.isEditable())
        .orderNo(userSettingDef.getOrderNo())
        .label(userSettingDef.getLabel())
        .displayType(userSettingDef.getDisplayType())
        .size(userSettingDef.getSize())
        .build();
  }

  public static List<CmUserSettingView> toCmUserSettingViews(Collection<CmUserSetting> userSettings) {
    return userSettings.stream()
        .map(CmMapper::toCmUserSettingView)
        .collect(Collectors.toList());
  }

  /**
   * Extracts the source cluster's host names and delegates. Unlike toCmClusterView, this does not
   * guard against a null host collection, so a null collection throws.
   */
  public static Set<CmClusterHost> toCmClusterHosts(AmbariCluster ambariCluster,
                                                    Long cmServerId, String clusterId) {
    return toCmClusterHosts(ambariCluster.getHosts().stream()
        .map(AmbariClusterHost::getHostName).collect(Collectors.toList()), cmServerId, clusterId);
  }

  /**
   * Each name becomes a host bound to the given ids; an empty input gives an empty set. Because
   * the result is a Set, entries collapse only where CmClusterHost equality treats them as equal.
   */
  public static Set<CmClusterHost> toCmClusterHosts(Collection<String> hosts,
                                                    Long cmServerId, String clusterId) {
    return hosts.stream()
        .map(hostName -> CmClusterHost.builder()
            .cmServerId(cmServerId)
            .clusterId(clusterId)
            .hostName(hostName)
            .build()
        )
        .collect(Collectors.toSet());
  }
}

package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHostsDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingDef;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointView;
import com.wellerix.migration.cma.commons.utils.CredentialUtils;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.targets.clusters.ServiceView;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterView;
import com.wellerix.migration.cma.core.targets.servers.TargetServerView;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingView;
import com.wellerix.migration.cma.core.targets.types.TargetTypeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Mapper for the Target model objects in the com.wellerix.migration.cma.core.targets package and the
 * subpackages.
 */
public class TargetMapper {
  private static final Logger LOGGER = LoggerFactory.getLogger(TargetMapper.class);

  /**
   * Fallbacks for target types with no hosts or server definition, so the view's nested objects
   * are never built from null. These shared instances are only read here.
   */
  public static final TargetClusterHostsDefinition DEFAULT_TARGET_CLUSTER_HOSTS_DEFINITION = TargetClusterHostsDefinition.builder()
      .build();
  public static final TargetServerDefinition DEFAULT_TARGET_SERVER_DEFINITION = TargetServerDefinition.builder()
      .build();

  private TargetMapper() {
  }

  /**
   * Convert the TargetServer model object to the TargetServerView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the password).
   * @param targetServer       The TargetServer model object to be converted.
   * @return a TargetServerView model object.
   */
  public static TargetServerView toTargetServerView(CredentialProvider credentialProvider,
                                                    TargetServer targetServer) {
    // Passing the server's own id as the fallback means a null id stays null in the view.
    return toTargetServerView(credentialProvider, targetServer, targetServer.getId());
  }

  /**
   * Convert the TargetServer model object to the TargetServerView model object.
   *
   * @param credentialProvider    The CredentialProvider used to get the Credential (to get the password).
   * @param targetServer          The TargetServer model object to be converted.
   * @param defaultTargetServerId The default TargetServer ID to be used.
   * @return a TargetServerView model object.
   */
  public static TargetServerView toTargetServerView(CredentialProvider credentialProvider,
                                                    TargetServer targetServer,
                                                    Long defaultTargetServerId) {
    String serverUrl = targetServer.getServerUrl();

    String cmAdminPwd;
    // When masking is on, the password stored on the TargetServer is masked and the credential
    // store is not consulted. Otherwise the secret is looked up by server URL and the stored
    // password field is ignored.
    if (DataMaskingUtils.isEnabledMasking()) { // Mask the password when masking is enabled.
      cmAdminPwd = DataMaskingUtils.maskPassword(targetServer.getPassword());
    } else {
      cmAdminPwd = Optional.ofNullable(CredentialUtils.getServerPassword(credentialProvider, serverUrl))
          .map(Credential::getSecretKey)
          .orElseGet(() -> {
            LOGGER.error("Failed to get the password for the TargetServer(id: {}, url: {}) because the credential " +
                    "assigned to is missing!",
                targetServer.getId(),
                serverUrl);
            return null;
          });
    }

    return TargetServerView.builder()
        .id(Optional.ofNullable(targetServer.getId()).orElse(defaultTargetServerId))
        .cmHost(targetServer.getHost())
        .cmPort(targetServer.getPort())
        .cmProtocol(targetServer.getProtocol())
        .cmAdminUser(targetServer.getUsername())
        .cmAdminPwd(cmAdminPwd)
        .cmDbType(targetServer.getCmDbType())
        .cmDbHost(targetServer.getCmDbHost())
        .cmDbName(targetServer.getCmDbName())
        .cmDbUser(targetServer.getCmDbUser())
        .installCm(targetServer.isInstallCm())
        .validateCm(targetServer.isValidateCm())
        .specifyPort(targetServer.isSpecifyPort())
        .specifyHosts(targetServer.isSpecifyHosts())
        .specifyServerUrl(targetServer.isSpecifyServerUrl())
        .targetHostnames(targetServer.getTargetHostnames())
        .transitionTypeId(targetServer.getTransitionTypeId())
        .serverType(targetServer.getType())
        .serverUrl(serverUrl)
        .build();
  }

  /**
   * Convert the Collection of the TargetCluster model object to the List of the TargetClusterView model object.
   *
   * @param targetClusters The Collection of the TargetCluster model object to be converted.
   * @return The List of the TargetClusterView model object.
   */
  public static List<TargetClusterView> toTargetClusterViews(Collection<TargetCluster> targetClusters) {
    // The collection must not be null. Result order follows its iteration order.
    return targetClusters.stream()
        .map(TargetMapper::toTargetClusterView)
        .collect(Collectors.toList());
  }

  /**
   * Convert the TargetCluster model object to the TargetClusterView model object.
   *
   * @param targetCluster The TargetCluster model object to be converted.
   * @return The TargetClusterView model object.
   */
  public static TargetClusterView toTargetClusterView(TargetCluster targetCluster) {
    return TargetClusterView.builder()
        .cmServerId(targetCluster.getTargetServerId())
        .clusterId(targetCluster.getClusterId())
        .displayName(targetCluster.getDisplayName())
        .environmentName(targetCluster.getEnvironmentName())
        .clusterPlatform(targetCluster.getClusterPlatform())
        .clusterStatus(targetCluster.getClusterStatus())
        .clusterCreationDateTime(targetCluster.getClusterCreationDateTime())
        .hosts(Optional.ofNullable(targetCluster.getHosts())
            .orElse(Collections.emptySet())
            .stream()
            .map(TargetClusterHost::getHostName)
            .collect(Collectors.toList()))
        .services(Optional.ofNullable(targetCluster.getServices())
            .stream()
            .flatMap(Collection::stream)
            .map(service -> ServiceView.builder()
                .name(service.getServiceName())
                .type(service.getServiceType())
                .link(service.getServiceLink())
                .version(service.getServiceVersion())
                .build())
            .collect(Collectors.toList()))
        .clusterManagerLink(targetCluster.getClusterManagerLink())
        .runtimeVersion(targetCluster.getClouderaRuntimeFullVersion())
        .build();
  }

  /**
   * Convert the Collection of the TargetUserSetting model object to the List of the TargetUserSettingView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the setting value).
   * @param targetUserSettings The Collection of the TargetUserSetting model object to be converted.
   * @return The List of the TargetUserSettingView model object.
   */
  public static List<TargetUserSettingView> toTargetUserSettingViews(CredentialProvider credentialProvider,
                                                                     Collection<TargetUserSetting> targetUserSettings) {
    // This overload always allows masking. The masked value is used when global masking is on.
    return toTargetUserSettingViews(credentialProvider, targetUserSettings, true);
  }

  /**
   * Convert the Collection of the TargetUserSetting model object to the List of the TargetUserSettingView model object.
   *
   * @param credentialProvider    The CredentialProvider used to get the Credential (to get the setting value).
   * @param targetUserSettings    The Collection of the TargetUserSetting model object to be converted.
   * @param withValueMasking Whether to mask the sensitive setting value.
   * @return The List of the TargetUserSettingView model object.
   */
  public static List<TargetUserSettingView> toTargetUserSettingViews(CredentialProvider credentialProvider,
                                                                     Collection<TargetUserSetting> targetUserSettings,
                                                                     boolean withValueMasking) {
    return targetUserSettings.stream()
        .map(targetUserSetting -> toTargetUserSettingView(credentialProvider, targetUserSetting, withValueMasking))
        .collect(Collectors.toList());
  }

  /**
   * Convert from the TargetUserSetting model object to the TargetUserSettingView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the setting value).
   * @param targetUserSetting  The TargetUserSetting model object to be converted.
   * @param withValueMasking Whether to mask the sensitive setting value.
   * @return The TargetUserSettingView model object.
   */
  public static TargetUserSettingView toTargetUserSettingView(CredentialProvider credentialProvider,
                                                             TargetUserSetting targetUserSetting,
                                                             boolean withValueMasking) {
    String value;
    // Masking needs both the caller's flag and the global switch. Pass false when the real value
    // is required, for example for further processing.
    if (withValueMasking && DataMaskingUtils.isEnabledMasking()) { // Mask the value when masking is enabled.
      value = DataMaskingUtils.maskUserSettingValue(targetUserSetting);
    } else {
      value = targetUserSetting.getSettingValue();
      // Only values that refer to a credential are swapped for the secret. Plain values pass
      // through unchanged. A missing credential is logged and gives null.
      if (credentialProvider.isCredentialValue(value)) { // Get the real setting value.
        value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
            .map(Credential::getSecretKey)
            .orElseGet(() -> {
              LOGGER.error("Failed to get the value of the TargetUserSetting(id: {}) because the credential " +
                      "assigned to is missing!",
                  targetUserSetting.getId());
              return null;
            });
      }
    }

    // The setting must have a definition. A null definition throws NullPointerException when the
    // view fields below are read.
    TargetUserSettingDef targetUserSettingDef = targetUserSetting.getTargetUserSettingDef();

    return TargetUserSettingView.builder()
        .clusterId(targetUserSetting.getTargetClusterId())
        .cmServerId(targetUserSetting.getTargetServerId())
        .key(targetUserSetting.getSettingKey())
        .value(value)
        .serviceName(targetUserSetting.getServiceDisplayName())
        .visible(targetUserSettingDef.isVisible())
        .editable(targetUserSettingDef.isEditable())
        .orderNo(targetUserSettingDef.getOrderNo())
        .groupNo(targetUserSettingDef.getGroupNo())
        .label(targetUserSettingDef.getLabel())
        .tooltip(targetUserSettingDef.getTooltipMdText())
        .tooltipType(targetUserSettingDef.getTooltipType())
        .displayType(targetUserSettingDef.getDisplayType())
        .size(targetUserSettingDef.getSize())
        .build();
  }

  /**
   * Convert the SourceCluster object to the Set of TargetClusterHost object.
   *
   * @param sourceCluster The SourceCluster object to be converted.
   * @param targetServerId   The target server id.
   * @param clusterId     The cluster id of the cluster.
   * @return The Set of TargetClusterHost object.
   */
  @Deprecated
  public static Set<TargetClusterHost> toTargetClusterHosts(SourceCluster sourceCluster,
                                                            Long targetServerId,
                                                            String clusterId) {
    // The source cluster and its host list must be non-null. Only the host names are carried over,
    // with no IPs.
    return toTargetClusterHosts(sourceCluster.getHosts()
        .stream()
        .map(SourceClusterHost::getHostName)
        .collect(Collectors.toList()), targetServerId, clusterId);
  }

  /**
   * Convert the String host names to the Set of TargetClusterHost object.
   *
   * @param hosts         The String host names of the cluster.
   * @param targetServerId The target server id.
   * @param clusterId     The cluster id of the cluster.
   * @return The Set of TargetClusterHost object.
   */
  public static Set<TargetClusterHost> toTargetClusterHosts(Collection<String> hosts,
                                                            Long targetServerId,
                                                            String clusterId) {
    // Duplicates collapse only as far as TargetClusterHost equality treats the built hosts as
    // equal. Set iteration order is not kept.
    return hosts.stream()
        .map(hostName -> TargetClusterHost.builder()
            .targetServerId(targetServerId)
            .clusterId(clusterId)
            .hostName(hostName)
            .build()
        )
        .collect(Collectors.toSet());
  }

  /**
   * Convert the HostInfo objects to the Set of TargetClusterHost object.
   *
   * @param targetServerId The ServerId of the Target.
   * @param clusterId     The cluster id of the cluster.
   * @param hosts         The Host information of the cluster.
   * @return A Set of TargetClusterHost object.
   */
  public static Set<TargetClusterHost> toTargetClusterHosts(Long targetServerId,
                                                            String clusterId,
                                                            Collection<HostInfo> hosts) {
    // Same as the name-based overload, but this one also copies each host's IP.
    return hosts.stream()
        .map(host -> TargetClusterHost.builder()
            .targetServerId(targetServerId)
            .clusterId(clusterId)
            .hostName(host.getHostname())
            .ip(host.getIp())
            .build()
        )
        .collect(Collectors.toSet());
  }

  /**
   * Convert the Page of Target model object to the Page of TargetView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the real value
   *                           of the SshKey).
   * @param targets            The Page of Target model object to be converted.
   * @return The Page of TargetView model object.
   */
  public static Page<TargetView> toTargetViews(CredentialProvider credentialProvider, Page<Target> targets) {
    // Keeps the original pageable and total element count, so the paging metadata matches the
    // source page. Only the content is converted.
    return new PageImpl<>(
        targets.stream()
            .map(target -> toTargetView(credentialProvider, target))
            .collect(Collectors.toList()),
        targets.getPageable(),
        targets.getTotalElements()
    );
  }

  /**
   * Convert the List of Target model object to the List of TargetView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the real value
   *                           of the SshKey).
   * @param targets            The List of Target model object to be converted.
   * @return The List of TargetView model object.
   */
  public static List<TargetView> toTargetViews(CredentialProvider credentialProvider, List<Target> targets) {
    return targets.stream()
        .map(target -> toTargetView(credentialProvider, target))
        .collect(Collectors.toList());
  }

  /**
   * Convert the Target model object to the TargetView model object.
   *
   * @param credentialProvider The CredentialProvider used to get the Credential (to get the real value
   *                           of the SshKey).
   * @param target             The Target model object to be converted.
   * @return The TargetView model object.
   */
  public static TargetView toTargetView(CredentialProvider credentialProvider, Target target) {
    String sshKey;

    // With masking, the key stored on the Target is masked. Without it, the secret is fetched by
    // viewId, and a missing credential is logged and yields a null key.
    if (DataMaskingUtils.isEnabledMasking()) { // Mask the ssh key when masking is enabled.
      sshKey = DataMaskingUtils.maskPassword(target.getSshKey());
    } else {
      sshKey = Optional.ofNullable(CredentialUtils.getSshKey(credentialProvider, target.getViewId()))
          .map(Credential::getSecretKey)
          .orElseGet(() -> {
            LOGGER.error("Failed to get the sshKey for the Target(viewId: {}) because the credential " +
                    "assigned to is missing!",
                target.getViewId());
            return null;
          });
    }

    // The target's server, its type and the type's server definition must all be non-null here.
    // Unlike toTargetTypeView, this method substitutes no default for a missing server definition.
    return TargetView.builder()
        .serverId(target.getTargetServerId())
        .clusterId(target.getTargetClusterId())
        .viewId(target.getViewId())
        .serverUrl(target.getTargetServer().getServerUrl())
        .name(target.getName())
        .targetTypeId(target.getTargetTypeId())
        .targetTypeName(target.getTargetType().getName())
        .targetTypeIcon(target.getTargetType().getSvgIcon())
        .targetServerIcon(target.getTargetType().getServer().getSvgIcon())
        .sshSettings(SshSettings.builder()
            .autoConfigureSsh(target.isAutoConfigureSsh())
            .sshPort(target.getSshPort())
            .sshUser(target.getSshUser())
            .sshKey(sshKey)
            .type(target.getSshSettingType())
            .build())
        .build();
  }

  /**
   * Convert the List of TargetType model object to the List of the TargetTypeView object.
   *
   * @param sourceTypes The List of TargetType model object to be converted.
   * @return The List of the TargetTypeView object.
   */
  public static List<TargetTypeView> toTargetTypeViews(List<TargetType> sourceTypes) {
    return sourceTypes.stream()
        .map(TargetMapper::toTargetTypeView)
        .collect(Collectors.toList());
  }

  /**
   * Convert the TargetType model object to the TargetTypeView object.
   *
   * @param targetType The TargetType model object to be converted.
   * @return The TargetTypeView object.
   */
  public static TargetTypeView toTargetTypeView(TargetType targetType) {
    // Missing definitions fall back to the shared defaults, so the nested views get whatever
    // fields those defaults leave unset.
    TargetClusterHostsDefinition hosts = Optional.ofNullable(targetType.getHosts())
        .orElse(DEFAULT_TARGET_CLUSTER_HOSTS_DEFINITION);

    TargetServerDefinition server = Optional.ofNullable(targetType.getServer())
        .orElse(DEFAULT_TARGET_SERVER_DEFINITION);

    return TargetTypeView.builder()
        .type(targetType.getType().name())
        .name(targetType.getName())
        .svgIcon(targetType.getSvgIcon())
        .configureSsh(targetType.isConfigureSsh())
        .defaultSshPort(targetType.getDefaultSshPort())
        .defaultSshUser(targetType.getDefaultSshUser())
        .autoConfigureSsh(targetType.isAutoConfigureSsh())
        .server(TargetTypeView.TargetServerTypeView.builder()
            .name(server.getName())
            .svgIcon(server.getSvgIcon())
            .passwordFieldLabel(server.getPasswordFieldLabel())
            .userFieldLabel(server.getUserFieldLabel())
            .serverFieldLabel(server.getServerFieldLabel())
            .build())
        .hosts(TargetTypeView.TargetClusterHostsView.builder()
            .name(hosts.getName())
            .description(hosts.getDescription())
            .build())
        .clusterCreationDefinitions(new ArrayList<>(targetType.getClusterCreationDefinitions()))
        .serverCreationDefinitions(new ArrayList<>(targetType.getServerCreationDefinitions()))
        .serverInstanceDefinitions(new ArrayList<>(targetType.getServerInstanceDefinitions()))
        .build();
  }

  /**
   * Convert the List of the TargetClusterEndpoint into a List of TargetClusterEndpointView.
   *
   * @param targetClusterEndpoints List of the TargetClusterEndpoint.
   * @return a List of TargetClusterEndpointView.
   */
  public static List<TargetClusterEndpointView> toTargetClusterEndpointViews(List<TargetClusterEndpoint> targetClusterEndpoints) {
    // The list must not be null. Order is preserved.
    return targetClusterEndpoints.stream()
        .map(TargetMapper::toTargetClusterEndpointView)
        .collect(Collectors.toList());
  }

  /**
   * Convert a TargetClusterEndpoint to a TargetClusterEndpointView.
   *
   * @param targetClusterEndpoint the TargetClusterEndpoint to be converted.
   * @return The TargetClusterEndpointView.
   */
  public static TargetClusterEndpointView toTargetClusterEndpointView(TargetClusterEndpoint targetClusterEndpoint) {
    return TargetClusterEndpointView.builder()
        .targetServerId(targetClusterEndpoint.getTargetServerId())
        .clusterId(targetClusterEndpoint.getClusterId())
        .name(targetClusterEndpoint.getName())
        .endpointValues(targetClusterEndpoint.getEndpointValues())
        .build();
  }
}

/*
 * Builds an in-memory resource tree shaped like a cluster blueprint export, using the cluster's
 * live state and parsed host, service and component responses. The tree has a cluster root with
 * hosts, configurations and services collections beneath it. The constructor does the filtering
 * once: it keeps only the services and components the cluster's current stack supports, drops
 * ignored config types, and stores the results in final fields. getData then walks those fields
 * and the cluster to build new nodes on each call, with no further parsing. Host components are
 * checked against the set of supported component names, so the component map must be built before
 * the host list.
 */
package com.wellerix.migration.am2cm.upgrade.blueprint;

import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.filters.IgnoredConfigTypesFilter;
import com.wellerix.migration.am2cm.upgrade.filters.IgnoredConfigsFilter;
import com.wellerix.migration.am2cm.upgrade.parsers.HostParser;
import com.wellerix.migration.am2cm.upgrade.parsers.HostResponse;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceComponentInfoParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceComponentInfoResponse;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceInfosParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceInfosResponse;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.ambari.server.AmbariException;
import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.api.util.TreeNode;
import org.apache.ambari.server.api.util.TreeNodeImpl;
import org.apache.ambari.server.controller.internal.ConfigurationResourceProvider;
import org.apache.ambari.server.controller.internal.HostComponentResourceProvider;
import org.apache.ambari.server.controller.internal.ResourceImpl;
import org.apache.ambari.server.controller.internal.ServiceResourceProvider;
import org.apache.ambari.server.controller.spi.Resource;
import org.apache.ambari.server.controller.utilities.PropertyHelper;
import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.HostConfig;
import org.apache.ambari.server.state.ServiceComponentSupport;
import org.apache.ambari.server.state.StackId;
import org.apache.ambari.server.state.configgroup.ConfigGroup;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the filtered inputs that getData turns into tree nodes. Every field is set in the
 * constructor and never reassigned.
 */
public class BlueprintDataProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(BlueprintDataProvider.class);
  /**
   * Property set to true on each grouping node (hosts, host_components, configurations, services,
   * components). It marks the node as a collection of child resources; these grouping nodes carry
   * no resource of their own.
   */
  public static final String IS_COLLECTION = "isCollection";
  private final Cluster cluster;
  private final ServiceComponentSupport serviceComponentSupport;

  /**
   * Distinct config type names taken from supported services, with ignored types removed.
   */
  private final List<String> configTypes;
  private final List<HostResponse> hostResponses;
  /**
   * Only services the current stack supports, in the order the parser returned them.
   */
  private final List<ServiceInfosResponse.ServiceInfo> serviceInfos;
  /**
   * Supported components keyed by service name. A service with no supported component has no key
   * here.
   */
  private final Map<String, List<ServiceComponentInfoResponse.ServiceComponentInfo>> serviceComponentMap;
  private final UpgradeConfiguration.IgnoredConfigTypes ignoredConfigTypes;
  private final UpgradeConfiguration.IgnoredConfigs ignoredConfigs;

  public BlueprintDataProvider(Cluster cluster,
                               Map<String, Set<String>> serviceConfigTypes,
                               HostParser hostParser,
                               ServiceInfosParser serviceInfosParser,
                               ServiceComponentInfoParser serviceComponentInfoParser,
                               AmbariMetaInfo ambariMetaInfo,
                               UpgradeConfiguration upgradeConfiguration) throws UpgradeException {
    this.ignoredConfigTypes = upgradeConfiguration.getIgnoredConfigTypes();
    this.ignoredConfigs = upgradeConfiguration.getIgnoredConfigs();
    this.cluster = cluster;
    this.serviceComponentSupport = new ServiceComponentSupport(ambariMetaInfo);
    // The stack is read once, so every support check in the helpers below uses the same stack name
    // and version.
    final StackId currentStackVersion = cluster.getCurrentStackVersion();
    this.configTypes = getSupportedConfigTypes(serviceConfigTypes, currentStackVersion);
    this.serviceInfos = getSupportedServiceInfos(serviceInfosParser, currentStackVersion);
    this.serviceComponentMap = getSupportedServiceComponentMap(serviceComponentInfoParser, currentStackVersion);
    // The set is built from the already filtered map, so a host component survives only if its
    // component passed isComponentSupported. This is why the map is built before the hosts on the
    // next statement.
    final Set<String> supportedComponents = this.serviceComponentMap.values()
        .stream()
        .flatMap(Collection::stream)
        .map(ServiceComponentInfoResponse.ServiceComponentInfo::getComponentName)
        .collect(Collectors.toSet());
    this.hostResponses = getSupportedHostResponses(cluster, hostParser, supportedComponents);
  }

  private List<String> getSupportedConfigTypes(Map<String, Set<String>> serviceConfigTypes, StackId currentStackVersion) {
    final IgnoredConfigTypesFilter ignoredConfigTypesFilter = new IgnoredConfigTypesFilter(this.ignoredConfigTypes);
    // The service support check runs before the ignored-type filter, so types from an unsupported
    // service are dropped even if they would pass that filter. distinct keeps only the first
    // occurrence: if two supported services both list core-site, it appears once, at the position
    // where it was first seen.
    return serviceConfigTypes.entrySet()
        .stream()
        .filter(entry -> this.serviceComponentSupport.isServiceSupported(entry.getKey(),
            currentStackVersion.getStackName(),
            currentStackVersion.getStackVersion()))
        .map(Map.Entry::getValue)
        .flatMap(Collection::stream)
        .filter(ignoredConfigTypesFilter::isConfigTypeEnabled)
        .distinct().collect(Collectors.toList());
  }

  private List<ServiceInfosResponse.ServiceInfo> getSupportedServiceInfos(ServiceInfosParser serviceInfosParser, StackId currentStackVersion) throws UpgradeException {
    // An UpgradeException from parsing is not caught here, so it aborts the constructor.
    return serviceInfosParser.parse()
        .stream()
        .filter(serviceInfo ->
            this.serviceComponentSupport.isServiceSupported(serviceInfo.getServiceName(),
                currentStackVersion.getStackName(),
                currentStackVersion.getStackVersion()))
        .collect(Collectors.toList());
  }

  private Map<String, List<ServiceComponentInfoResponse.ServiceComponentInfo>> getSupportedServiceComponentMap(ServiceComponentInfoParser serviceComponentInfoParser, StackId currentStackVersion) throws UpgradeException {
    return serviceComponentInfoParser.parse().stream()
        .filter(serviceComponentInfo -> {
          final String serviceName = serviceComponentInfo.getServiceName();
          final String componentName = serviceComponentInfo.getComponentName();
          // A failing support check is logged and treated as unsupported. The component is then
          // left out of the map and off every host instead of aborting construction.
          try {
            return this.serviceComponentSupport.isComponentSupported(serviceName,
              componentName,
                currentStackVersion.getStackName(),
                currentStackVersion.getStackVersion());
          } catch (AmbariException e) {
            LOGGER.error("An error occurred while checking if the {}/{} component is supported!!!", serviceName, componentName);
            return false;
          }
        })
        .collect(Collectors.groupingBy(ServiceComponentInfoResponse.ServiceComponentInfo::getServiceName, Collectors.toList()));
  }

  private List<HostResponse> getSupportedHostResponses(Cluster cluster, HostParser hostParser, Set<String> supportedComponents) throws UpgradeException {
    // Each host is rebuilt with only its supported components. A host whose components are all
    // unsupported is still kept, with an empty list, and so still gets a Host node with an empty
    // host_components collection.
    return hostParser.parse()
        .stream()
        .map(hostResponse -> HostResponse.builder()
            .hostComponents(
                hostResponse.getHostComponents()
                    .stream()
                    .filter(hostComponent -> {
                      final String componentName = hostComponent.getHostRole().getComponentName();
                      return supportedComponents.contains(componentName);
                    })
                    .collect(Collectors.toList())
            ).host(hostResponse.getHost())
            .build())
        .collect(Collectors.toList());
  }

  /**
   * Builds a new tree on every call. The children are added in a fixed order: hosts, then
   * configurations, then services.
   */
  public TreeNode<Resource> getData() {

    final TreeNode<Resource> clusterNode = new TreeNodeImpl<Resource>(null, getClusterResource(), "Cluster:1");

    clusterNode.addChild(getHostsNode());

    clusterNode.addChild(getConfigurationsNode());

    clusterNode.addChild(getServicesNode());

    return clusterNode;
  }

  private Resource getClusterResource() {
    final Resource clusterResource = new ResourceImpl(Resource.Type.Cluster);
    // Name, id, desired configs and stack version come straight from the live cluster, not from
    // the parsed responses.
    clusterResource.setProperty("Clusters/cluster_name", this.cluster.getClusterName());
    clusterResource.setProperty("Clusters/cluster_id", this.cluster.getClusterId());
    clusterResource.setProperty("Clusters/desired_configs", this.cluster.getDesiredConfigs());
    clusterResource.setProperty("Clusters/version", this.cluster.getCurrentStackVersion());

    // Copies the desired-config map into a HashMap typed Map<String, Object> and puts it directly
    // into the resource's properties map under the full key, in addition to the setProperty call
    // above.
    final Map<String, Object> properties = new HashMap<>(this.cluster.getDesiredConfigs());
    clusterResource.getPropertiesMap().put("Clusters/desired_configs", properties);

    return clusterResource;
  }

  //Nodes/Hosts
  private TreeNode<Resource> getHostsNode() {
    final TreeNode<Resource> hostsNode = new TreeNodeImpl<Resource>(null,
        null,
        "hosts");

    // Host nodes are added in hostResponses order, so the tree keeps the parser's host order.
    getHostNodes().forEach(hostsNode::addChild);

    hostsNode.setProperty(IS_COLLECTION, true);

    return hostsNode;
  }

  private List<TreeNode<Resource>> getHostNodes() {
    // Each host is paired with its index so node names are 1-based and follow list order: the
    // first host is Host:1, the second Host:2.
    return IntStream.range(0, this.hostResponses.size())
        .mapToObj(index -> new ImmutablePair<>(index, this.hostResponses.get(index)))
        .map(pair -> {
          final Resource hostResource = getHostResource(pair.right);

          final TreeNodeImpl<Resource> hostNode = new TreeNodeImpl<>(null,
              hostResource,
              String.format("Host:%d", pair.left + 1));
          // Each host node gets exactly one child, its host_components collection.
          hostNode.addChild(getHostComponentsNode(pair.right));

          return hostNode;
        })
        .collect(Collectors.toList());
  }

  private Resource getHostResource(HostResponse hostResponse) {
    final HostResponse.Host host = hostResponse.getHost();
    final Resource hostResource = new ResourceImpl(Resource.Type.Host);
    hostResource.setProperty("Hosts/cluster_name", host.getClusterName());
    hostResource.setProperty("Hosts/cpu_count", host.getCpuCount());
    hostResource.setProperty("Hosts/disk_info", host.getDiskInfos());
    hostResource.setProperty("Hosts/host_health_report", host.getHostHealthReport());
    hostResource.setProperty("Hosts/host_name", host.getHostName());
    hostResource.setProperty("Hosts/host_state", host.getHostState());
    hostResource.setProperty("Hosts/host_status", host.getHostStatus());
    hostResource.setProperty("Hosts/ip", host.getIp());
    hostResource.setProperty("Hosts/maintenance_state", host.getMaintenanceState());
    hostResource.setProperty("Hosts/os_arch", host.getOsArch());
    hostResource.setProperty("Hosts/os_family", host.getOsFamily());
    hostResource.setProperty("Hosts/os_type", host.getOsType());
    hostResource.setProperty("Hosts/ph_cpu_count", host.getPhCpuCount());
    hostResource.setProperty("Hosts/public_host_name", host.getPublicHostName());
    hostResource.setProperty("Hosts/rack_info", host.getRackInfo());
    hostResource.setProperty("Hosts/total_mem", host.getTotalMem());

    // Each desired config is converted with toHostConfig and keeps its key. Because the stream
    // comes from a map's entries, the keys are unique and toMap does not meet duplicates.
    Map<String, HostConfig> desiredHostConfigs = host.getDesiredConfigs().entrySet()
        .stream()
        .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().toHostConfig()));
    hostResource.setProperty("Hosts/desired_configs", desiredHostConfigs);
    return hostResource;
  }

  private TreeNode<Resource> getHostComponentsNode(HostResponse hostResponse) {
    final TreeNode<Resource> hostComponentsNode = new TreeNodeImpl<Resource>(null,
        null,
        "host_components");

    // Built separately for each host, so each host's components sit under their own collection
    // node.
    getHostComponentNodes(hostResponse).forEach(hostComponentsNode::addChild);

    hostComponentsNode.setProperty(IS_COLLECTION, true);

    return hostComponentsNode;
  }

  private List<TreeNode<Resource>> getHostComponentNodes(HostResponse hostResponse) {
    final List<HostResponse.HostComponent> hostComponents = hostResponse.getHostComponents();
    // Numbering restarts for each host: the first component on every host is named
    // HostComponent:1.
    return IntStream.range(0, hostComponents.size())
        .mapToObj(index -> new ImmutablePair<>(index, getHostComponentResource(hostComponents.get(index))))
        .map(pair -> new TreeNodeImpl<Resource>(null,
            pair.right,
            String.format("HostComponent:%d", pair.left + 1)))
        .collect(Collectors.toList());
  }

  private Resource getHostComponentResource(HostResponse.HostComponent hostComponent) {
    HostResponse.HostRole hostRole = hostComponent.getHostRole();
    final Resource hostComponentResources = new ResourceImpl(Resource.Type.HostComponent);

    // Only the cluster, component and host names are carried over from the host role; no state
    // fields are set.
    hostComponentResources.setProperty(HostComponentResourceProvider.CLUSTER_NAME, hostRole.getClusterName());
    hostComponentResources.setProperty(HostComponentResourceProvider.COMPONENT_NAME, hostRole.getComponentName());
    hostComponentResources.setProperty(HostComponentResourceProvider.HOST_NAME, hostRole.getHostName());

    return hostComponentResources;
  }

  //Nodes/Configurations
  private TreeNode<Resource> getConfigurationsNode() {
    final TreeNode<Resource> configurationsNode = new TreeNodeImpl<Resource>(null,
        null,
        "configurations");

    // Numbered desired-config nodes come first, then config-group nodes, all under the same
    // configurations collection.
    getConfigurationNodes().forEach(configurationsNode::addChild);

    getConfigurationGroupNodes().forEach(configurationsNode::addChild);

    configurationsNode.setProperty(IS_COLLECTION, true);

    return configurationsNode;
  }

  private List<TreeNode<Resource>> getConfigurationNodes() {
    // The index is captured before null results are filtered out, so names can have gaps. For
    // types [core-site, hdfs-site, yarn-site] where hdfs-site has no desired config, the nodes are
    // Configuration:1 and Configuration:3.
    return IntStream.range(0, this.configTypes.size())
        .mapToObj(index -> {
          final Resource configurationResource = getConfigurationResource(this.configTypes.get(index));
          // A null result means the cluster has no desired config of this type; the type then
          // produces no node.
          if (configurationResource == null) return null;
          return new ImmutablePair<>(index, configurationResource);
        })
        .filter(Objects::nonNull)
        .map(pair -> new TreeNodeImpl<Resource>(null,
            pair.right,
            String.format("Configuration:%d", pair.left + 1)))
        .collect(Collectors.toList());
  }

  private List<TreeNode<Resource>> getConfigurationGroupNodes() {

    final List<TreeNode<Resource>> configsFromConfigGroups = new ArrayList<>();

    // One filter instance is shared by every config of every group.
    final IgnoredConfigsFilter ignoredConfigsFilter = new IgnoredConfigsFilter(this.ignoredConfigs);

    // Every config of every config group is included. The service-support and ignored-type
    // filtering applied to the desired configs is not applied here; only individual properties are
    // filtered, in createConfigResource.
    for (ConfigGroup group : this.cluster.getConfigGroups().values()) {

      for (Config config : group.getConfigurations().values()) {

        configsFromConfigGroups.add(new TreeNodeImpl<Resource>(null,
            createConfigResource(ignoredConfigsFilter, config),
            String.format("Configuration:%s:%s", group.getName(), config.getType())));

      }
    }

    return configsFromConfigGroups;
  }

  private Resource getConfigurationResource(String configType) {
    // A new filter is made for each config type; it applies the same ignored-config rules as the
    // group path.
    final IgnoredConfigsFilter ignoredConfigsFilter = new IgnoredConfigsFilter(this.ignoredConfigs);
    // Looks up the cluster's current desired config of this type, not a config-group override.
    final Config config = this.cluster.getDesiredConfigByType(configType);
    if (config == null) return null;
    return createConfigResource(ignoredConfigsFilter, config);
  }

  private Resource createConfigResource(IgnoredConfigsFilter ignoredConfigsFilter, Config config) {
    final Resource configResource = new ResourceImpl(Resource.Type.Configuration);

    // Type, tag and version come from the config itself. Cluster name and stack come from the
    // cluster, so every config, group configs included, gets the cluster's current stack as its
    // stack_id.
    configResource.setProperty(ConfigurationResourceProvider.TYPE, config.getType());
    configResource.setProperty(ConfigurationResourceProvider.TAG, config.getTag());
    configResource.setProperty(ConfigurationResourceProvider.VERSION, config.getVersion());
    configResource.setProperty("Config/cluster_name", this.cluster.getClusterName());
    configResource.setProperty("Config/stack_id", this.cluster.getCurrentStackVersion());
    // A property is kept only if the filter enables its type and key pair. Each kept property is
    // stored under the properties category, so the key dfs.replication becomes the property id
    // properties/dfs.replication, with its value unchanged.
    config.getProperties().entrySet()
        .stream()
        .filter(e -> ignoredConfigsFilter.isConfigEnabled(config.getType(), e.getKey()))
        .map(entry -> new ImmutablePair<>(PropertyHelper.getPropertyId("properties", entry.getKey()), entry.getValue()))
        .forEach(pair -> configResource.setProperty(pair.left, pair.right));
    return configResource;
  }

  //Nodes/Services
  private TreeNode<Resource> getServicesNode() {
    final TreeNode<Resource> servicesNode = new TreeNodeImpl<Resource>(null,
        null,
        "services");

    // Services are added in serviceInfos order, so the tree follows the parser's service order.
    getServiceNodes().forEach(servicesNode::addChild);

    servicesNode.setProperty(IS_COLLECTION, true);

    return servicesNode;
  }

  private List<TreeNode<Resource>> getServiceNodes() {

    // Service nodes are named Service:1, Service:2 and so on, 1-based, in that same order.
    return IntStream.range(0, this.serviceInfos.size())
        .mapToObj(index -> new ImmutablePair<>(index, this.serviceInfos.get(index)))
        .map(pair -> {
          final TreeNodeImpl<Resource> serviceNode = new TreeNodeImpl<>(null,
              getServiceResource(pair.right),
              String.format("Service:%d", pair.left + 1));

          // getOrDefault gives a service with no supported components an empty components
          // collection instead of a null argument.
          serviceNode.addChild(getServiceComponentsNode(this.serviceComponentMap.getOrDefault(pair.right.getServiceName(), new ArrayList<>())));

          return serviceNode;
        })
        .collect(Collectors.toList());
  }

  /**
   * Copies the parsed service fields into a Service resource. Most ids come from
   * ServiceResourceProvider constants; repository state uses a literal id.
   */
  private Resource getServiceResource(ServiceInfosResponse.ServiceInfo serviceInfo) {

    final Resource serviceResource = new ResourceImpl(Resource.Type.Service);

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_CLUSTER_NAME_PROPERTY_ID,
        serviceInfo.getClusterName());

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_SERVICE_NAME_PROPERTY_ID,
        serviceInfo.getServiceName());

    // The credential store flags are copied as they were parsed; nothing here checks them against
    // the stack.
    serviceResource.setProperty(ServiceResourceProvider.SERVICE_CREDENTIAL_STORE_ENABLED_PROPERTY_ID,
        serviceInfo.isCredentialStoreEnabled());

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_CREDENTIAL_STORE_SUPPORTED_PROPERTY_ID,
        serviceInfo.isCredentialStoreSupported());

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_DESIRED_REPO_VERSION_ID_PROPERTY_ID,
        serviceInfo.getDesiredRepositoryVersionId());

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_SERVICE_STATE_PROPERTY_ID,
        serviceInfo.getState());

    serviceResource.setProperty(ServiceResourceProvider.SERVICE_MAINTENANCE_STATE_PROPERTY_ID,
        serviceInfo.getMaintenanceState());

    serviceResource.setProperty("ServiceInfo/repository_state",
        serviceInfo.getRepositoryState());

    return serviceResource;
  }

  //Nodes/Components
  private TreeNode<Resource> getServiceComponentsNode(List<ServiceComponentInfoResponse.ServiceComponentInfo> serviceComponentInfos) {
    // One components collection is built for each service, holding only that service's supported
    // components.
    final TreeNode<Resource> hostComponentsNode = new TreeNodeImpl<Resource>(null,
        null,
        "components");

    getServiceComponentNodes(serviceComponentInfos).forEach(hostComponentsNode::addChild);

    hostComponentsNode.setProperty(IS_COLLECTION, true);

    return hostComponentsNode;
  }

  private List<TreeNode<Resource>> getServiceComponentNodes(List<ServiceComponentInfoResponse.ServiceComponentInfo> serviceComponentInfos) {
    // Numbering restarts for each service: the first component of every service is named
    // Component:1.
    return IntStream.range(0, serviceComponentInfos.size())
        .mapToObj(index -> new ImmutablePair<>(index, getServiceComponentResource(serviceComponentInfos.get(index))))
        .map(pair -> new TreeNodeImpl<Resource>(null,
            pair.right,
            String.format("Component:%d", pair.left + 1)))
        .collect(Collectors.toList());
  }

  private Resource getServiceComponentResource(ServiceComponentInfoResponse.ServiceComponentInfo componentInfo) {

    // Every value is copied as-is from the parsed component response under literal
    // ServiceComponentInfo property ids. Nothing is derived or checked against the cluster.
    final Resource componentResources = new ResourceImpl(Resource.Type.Component);

    componentResources.setProperty("ServiceComponentInfo/cluster_name", componentInfo.getClusterName());

    componentResources.setProperty("ServiceComponentInfo/component_name", componentInfo.getComponentName());

    componentResources.setProperty("ServiceComponentInfo/category", componentInfo.getCategory());

    componentResources.setProperty("ServiceComponentInfo/service_name", componentInfo.getServiceName());

    componentResources.setProperty("ServiceComponentInfo/desired_stack", componentInfo.getDesiredStack());

    componentResources.setProperty("ServiceComponentInfo/display_name", componentInfo.getDisplayName());

    // The count fields (init, install failed, started, total, unknown) are taken from the
    // response, not recomputed from the host components kept above.
    componentResources.setProperty("ServiceComponentInfo/init_count", componentInfo.getInitCount());

    componentResources.setProperty("ServiceComponentInfo/install_failed_count", componentInfo.getInstallFailedCount());

    componentResources.setProperty("ServiceComponentInfo/recovery_enabled", componentInfo.isRecoveryEnabled());

    componentResources.setProperty("ServiceComponentInfo/repository_state", componentInfo.getRepositoryState());

    componentResources.setProperty("ServiceComponentInfo/started_count", componentInfo.getStartedCount());

    componentResources.setProperty("ServiceComponentInfo/state", componentInfo.getState());

    componentResources.setProperty("ServiceComponentInfo/total_count", componentInfo.getTotalCount());

    componentResources.setProperty("ServiceComponentInfo/unknown_count", componentInfo.getUnknownCount());

    return componentResources;
  }

}

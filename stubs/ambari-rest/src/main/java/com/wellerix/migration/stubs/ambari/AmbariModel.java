// Stand-in for the state an Ambari server keeps: clusters with their hosts, services, components,
// config versions (the desired one per type) and service config versions, plus stored blueprints.
// Loaded from the JSON file the user gives (see ambari-model-example.json).
package com.wellerix.migration.stubs.ambari;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AmbariModel {
  static final ObjectMapper MAPPER = new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

  /** User name to password; admin/admin when the file names none. */
  public Map<String, String> users = new LinkedHashMap<>();
  public List<ClusterState> clusters = new ArrayList<>();
  /** Blueprint name to its JSON as posted. */
  public Map<String, JsonNode> blueprints = new LinkedHashMap<>();

  public static AmbariModel read(InputStream json) throws IOException {
    AmbariModel model = MAPPER.readValue(json, AmbariModel.class);
    if (model.users.isEmpty()) {
      model.users.put("admin", "admin");
    }
    model.clusters.forEach(ClusterState::recordInitialServiceConfigVersions);
    return model;
  }

  public synchronized Optional<ClusterState> cluster(String clusterName) {
    return clusters.stream().filter(cluster -> cluster.clusterName.equals(clusterName)).findFirst();
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ClusterState {
    public String clusterName;
    public long clusterId = 2;
    /** NAME-VERSION, e.g. HDP-3.1. */
    public String stack;
    public String repositoryVersion;
    public String securityType = "NONE";
    public List<ServiceState> services = new ArrayList<>();
    public List<HostState> hosts = new ArrayList<>();
    /** Every config version; the highest version of a type is its desired config. */
    public List<ConfigVersion> configs = new ArrayList<>();
    public JsonNode kerberosDescriptor;
    @JsonIgnore
    public final List<ServiceConfigVersion> serviceConfigVersions = new ArrayList<>();

    public String stackName() {
      return stack.substring(0, stack.indexOf('-'));
    }

    public String stackVersion() {
      return stack.substring(stack.indexOf('-') + 1);
    }

    public Map<String, ConfigVersion> desiredConfigs() {
      Map<String, ConfigVersion> desired = new LinkedHashMap<>();
      configs.forEach(config -> desired.merge(config.type, config, (a, b) -> b.version >= a.version ? b : a));
      return desired;
    }

    public Optional<HostState> host(String hostName) {
      return hosts.stream().filter(host -> host.hostName.equals(hostName)).findFirst();
    }

    public Optional<ServiceState> service(String serviceName) {
      return services.stream().filter(service -> service.serviceName.equals(serviceName)).findFirst();
    }

    public Optional<ServiceState> serviceOfComponent(String componentName) {
      return services.stream().filter(service -> service.component(componentName).isPresent()).findFirst();
    }

    public List<String> hostsOfComponent(String componentName) {
      return hosts.stream().filter(host -> host.components.contains(componentName)).map(host -> host.hostName)
          .collect(Collectors.toList());
    }

    /**
     * Adds a new version of the type (version = highest + 1) that becomes desired, then records a
     * new service config version for the service owning the type.
     */
    public synchronized ConfigVersion addConfigVersion(String type, String tag, Map<String, String> properties) {
      ConfigVersion current = desiredConfigs().get(type);
      ConfigVersion config = new ConfigVersion();
      config.type = type;
      config.tag = tag != null ? tag : "version" + System.currentTimeMillis();
      config.version = current == null ? 1 : current.version + 1;
      config.service = current == null ? null : current.service;
      config.properties = new LinkedHashMap<>(properties);
      configs.add(config);
      if (config.service != null) {
        recordServiceConfigVersion(config.service, "Updated " + type);
      }
      return config;
    }

    private void recordInitialServiceConfigVersions() {
      services.forEach(service -> recordServiceConfigVersion(service.serviceName, "Initial configurations"));
    }

    private void recordServiceConfigVersion(String serviceName, String note) {
      ServiceConfigVersion version = new ServiceConfigVersion();
      version.serviceName = serviceName;
      version.version = serviceConfigVersions.stream().filter(v -> v.serviceName.equals(serviceName)).count() + 1;
      version.note = note;
      version.configurations = desiredConfigs().values().stream()
          .filter(config -> Objects.equals(config.service, serviceName)).collect(Collectors.toList());
      serviceConfigVersions.add(version);
    }

    public boolean isCurrent(ServiceConfigVersion version) {
      return serviceConfigVersions.stream().filter(v -> v.serviceName.equals(version.serviceName))
          .mapToLong(v -> v.version).max().orElse(0) == version.version;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ServiceState {
    public String serviceName;
    public String state = "STARTED";
    public String maintenanceState = "OFF";
    public List<ComponentState> components = new ArrayList<>();

    public Optional<ComponentState> component(String componentName) {
      return components.stream().filter(component -> component.componentName.equals(componentName)).findFirst();
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ComponentState {
    public String componentName;
    /** MASTER, SLAVE or CLIENT. */
    public String category;
    public boolean recoveryEnabled;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class HostState {
    public String hostName;
    public String ip;
    public int cpuCount = 4;
    public long totalMem = 16_000_000;
    public String osType = "centos7";
    public String osFamily = "redhat7";
    public String osArch = "x86_64";
    public String rackInfo = "/default-rack";
    public String hostState = "HEALTHY";
    public String maintenanceState = "OFF";
    public List<String> components = new ArrayList<>();
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ConfigVersion {
    public String type;
    public String tag = "version1";
    public long version = 1;
    /** The service owning the type; null for cluster-wide types such as cluster-env. */
    public String service;
    public Map<String, String> properties = new LinkedHashMap<>();
  }

  public static class ServiceConfigVersion {
    public String serviceName;
    public long version;
    public String note;
    public List<ConfigVersion> configurations;
  }
}

// Stand-in program for the Ambari server's REST API (/api/v1, basic auth): answers from an
// AmbariModel loaded from the JSON file given on the command line.
// Usage: java -jar ambari-rest-standin-exec.jar --model cluster.json [--port 8080]
package com.wellerix.migration.stubs.ambari;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.wellerix.migration.stubs.ambari.AmbariModel.ClusterState;
import com.wellerix.migration.stubs.ambari.AmbariModel.ConfigVersion;
import com.wellerix.migration.stubs.ambari.AmbariModel.HostState;
import com.wellerix.migration.stubs.ambari.AmbariModel.ServiceState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class AmbariRestServer {
  private static final String API = "/api/v1";

  private final AmbariModel model;
  private final HttpServer server;

  private AmbariRestServer(AmbariModel model, int port) throws IOException {
    this.model = model;
    // Binds to localhost only, unlike the Ambari server, which listens on all interfaces by
    // default.
    this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext(API, this::handle);
  }

  /**
   * Starts serving the model on localhost; port 0 takes a free port.
   */
  public static AmbariRestServer start(AmbariModel model, int port) throws IOException {
    AmbariRestServer ambari = new AmbariRestServer(model, port);
    ambari.server.start();
    return ambari;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    List<String> arguments = Arrays.asList(args);
    int modelIndex = arguments.indexOf("--model");
    if (modelIndex < 0 || modelIndex + 1 >= args.length) {
      System.err.println("Usage: --model <cluster-model.json> [--port <port>]");
      System.exit(1);
    }
    int portIndex = arguments.indexOf("--port");
    int port = portIndex >= 0 && portIndex + 1 < args.length ? Integer.parseInt(args[portIndex + 1]) : 8080;
    AmbariModel model;
    try (InputStream in = Files.newInputStream(Path.of(args[modelIndex + 1]))) {
      model = AmbariModel.read(in);
    }
    AmbariRestServer ambari = start(model, port);
    System.out.println("Ambari REST stand-in listening on http://localhost:" + ambari.getPort() + API);
  }

  private static class ApiError extends Exception {
    final int status;

    ApiError(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      authenticate(exchange);
      String path = exchange.getRequestURI().getPath().substring(API.length());
      List<String> segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      // Write requests go through without an X-Requested-By header, whereas Ambari rejects a POST,
      // PUT or DELETE that lacks it with status 400. Query parameters other than the few read
      // below, such as fields, are ignored here, while Ambari uses fields to choose which
      // properties each resource returns.
      JsonNode answer = route(exchange.getRequestMethod(), segments, query, exchange.getRequestBody().readAllBytes());
      send(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 200, answer);
    } catch (ApiError e) {
      ObjectNode error = AmbariModel.MAPPER.createObjectNode().put("status", e.status).put("message", e.getMessage());
      if (e.status == 401) {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"AuthFilter\"");
      }
      send(exchange, e.status, error);
    } catch (RuntimeException e) {
      send(exchange, 500, AmbariModel.MAPPER.createObjectNode().put("status", 500).put("message", String.valueOf(e)));
    }
  }

  private void authenticate(HttpExchange exchange) throws ApiError {
    String header = exchange.getRequestHeaders().getFirst("Authorization");
    if (header == null || !header.startsWith("Basic ")) {
      throw new ApiError(401, "Authentication required");
    }
    String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
    if (credentials.length != 2 || !credentials[1].equals(model.users.get(credentials[0]))) {
      throw new ApiError(403, "Unable to sign in. Invalid username/password combination.");
    }
  }

  private JsonNode route(String method, List<String> s, Map<String, String> query, byte[] body) throws ApiError, IOException {
    if (s.isEmpty()) {
      throw notFound("");
    }
    if (s.get(0).equals("blueprints")) {
      return blueprints(method, s, body);
    }
    if (!s.get(0).equals("clusters")) {
      throw notFound(s.get(0));
    }
    if (s.size() == 1) {
      return items(String.join("/", s), model.clusters.stream().map(c -> wrap("Clusters", clusterSummary(c))).collect(Collectors.toList()));
    }
    ClusterState cluster = model.cluster(s.get(1))
        .orElseThrow(() -> new ApiError(404, "The requested resource doesn't exist: Cluster not found, clusterName=" + s.get(1)));
    if (s.size() == 2) {
      // Only Clusters/desired_config is accepted on PUT in this stub. Ambari also takes other
      // cluster properties in the same body, such as a new cluster name or security type.
      if ("PUT".equals(method)) {
        return updateDesiredConfigs(cluster, body);
      }
      String format = query.get("format");
      if ("blueprint".equals(format) || "blueprint_with_hosts".equals(format)) {
        // The exported blueprint keeps every desired property exactly as stored, host names and
        // passwords included. Ambari's export replaces host names with host group tokens and
        // leaves password properties out.
        return exportBlueprint(cluster, "blueprint_with_hosts".equals(format));
      }
      return wrap("Clusters", clusterDetails(cluster));
    }
    switch (s.get(2)) {
      case "hosts":
        return hosts(cluster, s);
      case "services":
        return services(cluster, s);
      case "components":
        return items(String.join("/", s), cluster.services.stream()
            .flatMap(service -> service.components.stream().map(component -> componentInfo(cluster, service, component.componentName)))
            .collect(Collectors.toList()));
      case "configurations":
        return configurations(cluster, s, query);
      case "stack_versions":
        return stackVersions(cluster, s);
      case "artifacts":
        if (s.size() == 4 && s.get(3).equals("kerberos_descriptor") && cluster.kerberosDescriptor != null) {
          ObjectNode artifact = AmbariModel.MAPPER.createObjectNode();
          artifact.putObject("Artifacts").put("artifact_name", "kerberos_descriptor").put("cluster_name", cluster.clusterName);
          artifact.set("artifact_data", cluster.kerberosDescriptor);
          return artifact;
        }
        throw notFound(String.join("/", s));
      default:
        throw notFound(String.join("/", s));
    }
  }

  private ObjectNode clusterSummary(ClusterState cluster) {
    return AmbariModel.MAPPER.createObjectNode().put("cluster_name", cluster.clusterName).put("version", cluster.stack);
  }

  private ObjectNode clusterDetails(ClusterState cluster) {
    ObjectNode clusters = clusterSummary(cluster)
        .put("cluster_id", cluster.clusterId)
        .put("security_type", cluster.securityType)
        .put("total_hosts", cluster.hosts.size());
    ObjectNode desired = clusters.putObject("desired_configs");
    cluster.desiredConfigs().values().forEach(config ->
        desired.putObject(config.type).put("tag", config.tag).put("version", config.version));
    return clusters;
  }

  /**
   * Body {"Clusters": {"desired_config": [{"type", "tag", "properties"}]}} (or one object): each
   * entry becomes the type's new desired version.
   */
  private JsonNode updateDesiredConfigs(ClusterState cluster, byte[] body) throws IOException, ApiError {
    JsonNode desired = AmbariModel.MAPPER.readTree(body).path("Clusters").path("desired_config");
    if (desired.isMissingNode()) {
      throw new ApiError(400, "Only Clusters/desired_config can be updated");
    }
    for (JsonNode config : desired.isArray() ? desired : AmbariModel.MAPPER.createArrayNode().add(desired)) {
      Map<String, String> properties = AmbariModel.MAPPER.convertValue(config.path("properties"), new TypeReference<Map<String, String>>() {});
      cluster.addConfigVersion(config.path("type").asText(), config.hasNonNull("tag") ? config.get("tag").asText() : null,
          properties == null ? Map.of() : properties);
    }
    return wrap("Clusters", clusterDetails(cluster));
  }

  private JsonNode hosts(ClusterState cluster, List<String> s) throws ApiError {
    if (s.size() == 3) {
      return items(String.join("/", s), cluster.hosts.stream()
          .map(host -> wrap("Hosts", AmbariModel.MAPPER.createObjectNode().put("cluster_name", cluster.clusterName).put("host_name", host.hostName)))
          .collect(Collectors.toList()));
    }
    HostState host = cluster.host(s.get(3)).orElseThrow(() -> notFound("Host not found, hostName=" + s.get(3)));
    if (s.size() == 4) {
      ObjectNode answer = wrap("Hosts", hostDetails(cluster, host));
      ArrayNode components = answer.putArray("host_components");
      host.components.forEach(component -> components.add(hostRole(cluster, component, host.hostName)));
      return answer;
    }
    if (s.size() == 6 && s.get(4).equals("host_components") && host.components.contains(s.get(5))) {
      ObjectNode answer = hostRole(cluster, s.get(5), host.hostName);
      ((ObjectNode) answer.get("HostRoles")).put("state", "STARTED");
      return answer;
    }
    throw notFound(String.join("/", s));
  }

  private ObjectNode hostDetails(ClusterState cluster, HostState host) {
    ObjectNode hosts = AmbariModel.MAPPER.createObjectNode()
        .put("cluster_name", cluster.clusterName)
        .put("cpu_count", host.cpuCount)
        .put("ph_cpu_count", String.valueOf(host.cpuCount))
        .put("host_name", host.hostName)
        .put("public_host_name", host.hostName)
        .put("ip", host.ip)
        .put("host_state", host.hostState)
        .put("host_status", host.hostState)
        .put("host_health_report", "")
        .put("maintenance_state", host.maintenanceState)
        .put("os_arch", host.osArch)
        .put("os_family", host.osFamily)
        .put("os_type", host.osType)
        .put("rack_info", host.rackInfo)
        .put("total_mem", String.valueOf(host.totalMem));
    // disk_info is always empty and host_health_report is always blank, unlike Ambari, which fills
    // both from what the host's agent reports.
    hosts.putArray("disk_info");
    ObjectNode desired = hosts.putObject("desired_configs");
    cluster.desiredConfigs().values().forEach(config -> desired.putObject(config.type).put("default", config.tag));
    return hosts;
  }

  private ObjectNode hostRole(ClusterState cluster, String componentName, String hostName) {
    return wrap("HostRoles", AmbariModel.MAPPER.createObjectNode()
        .put("cluster_name", cluster.clusterName).put("component_name", componentName).put("host_name", hostName));
  }

  private JsonNode services(ClusterState cluster, List<String> s) throws ApiError {
    if (s.size() == 3) {
      return items(String.join("/", s), cluster.services.stream().map(service -> wrap("ServiceInfo", serviceInfo(cluster, service)))
          .collect(Collectors.toList()));
    }
    ServiceState service = cluster.service(s.get(3)).orElseThrow(() -> notFound("Service not found, serviceName=" + s.get(3)));
    List<JsonNode> components = service.components.stream().map(component -> componentInfo(cluster, service, component.componentName))
        .collect(Collectors.toList());
    if (s.size() == 4) {
      ObjectNode answer = wrap("ServiceInfo", serviceInfo(cluster, service));
      answer.putArray("components").addAll(components);
      return answer;
    }
    if (s.size() == 5 && s.get(4).equals("components")) {
      return items(String.join("/", s), components);
    }
    if (s.size() == 6 && s.get(4).equals("components") && service.component(s.get(5)).isPresent()) {
      ObjectNode answer = componentInfo(cluster, service, s.get(5));
      ArrayNode hostComponents = answer.putArray("host_components");
      cluster.hostsOfComponent(s.get(5)).forEach(host -> hostComponents.add(hostRole(cluster, s.get(5), host)));
      return answer;
    }
    throw notFound(String.join("/", s));
  }

  private ObjectNode serviceInfo(ClusterState cluster, ServiceState service) {
    // The credential store flags, a repository version id of 1 and a repository_state of CURRENT
    // are fixed values here, whereas Ambari reports them per service.
    return AmbariModel.MAPPER.createObjectNode()
        .put("cluster_name", cluster.clusterName)
        .put("service_name", service.serviceName)
        .put("state", service.state)
        .put("maintenance_state", service.maintenanceState)
        .put("credential_store_enabled", false)
        .put("credential_store_supported", false)
        .put("desired_repository_version_id", 1)
        .put("repository_state", "CURRENT");
  }

  private ObjectNode componentInfo(ClusterState cluster, ServiceState service, String componentName) {
    AmbariModel.ComponentState component = service.component(componentName).orElseThrow();
    int total = cluster.hostsOfComponent(componentName).size();
    // started_count equals total_count when the service is STARTED and is 0 otherwise, and the
    // init, install-failed and unknown counts are always 0. Ambari counts the host components by
    // their own states.
    boolean started = "STARTED".equals(service.state);
    return wrap("ServiceComponentInfo", AmbariModel.MAPPER.createObjectNode()
        .put("cluster_name", cluster.clusterName)
        .put("service_name", service.serviceName)
        .put("component_name", componentName)
        .put("display_name", componentName)
        .put("category", component.category)
        .put("desired_stack", cluster.stack)
        .put("recovery_enabled", component.recoveryEnabled)
        .put("repository_state", "CURRENT")
        .put("state", "CLIENT".equals(component.category) ? "INSTALLED" : service.state)
        .put("total_count", total)
        .put("started_count", started ? total : 0)
        .put("init_count", 0)
        .put("install_failed_count", 0)
        .put("unknown_count", 0));
  }

  private JsonNode configurations(ClusterState cluster, List<String> s, Map<String, String> query) throws ApiError {
    if (s.size() == 3) {
      String type = query.get("type");
      String tag = query.get("tag");
      return items(String.join("/", s), cluster.configs.stream()
          .filter(config -> (type == null || type.equals(config.type)) && (tag == null || tag.equals(config.tag)))
          .map(config -> config(cluster, config, type != null && tag != null))
          .collect(Collectors.toList()));
    }
    if (s.size() == 4 && s.get(3).equals("service_config_versions")) {
      String serviceName = query.get("service_name");
      boolean currentOnly = "true".equals(query.get("is_current"));
      return items(String.join("/", s), cluster.serviceConfigVersions.stream()
          .filter(version -> serviceName == null || serviceName.equals(version.serviceName))
          .filter(version -> !currentOnly || cluster.isCurrent(version))
          .map(version -> {
            ObjectNode item = AmbariModel.MAPPER.createObjectNode()
                .put("cluster_name", cluster.clusterName)
                .put("service_name", version.serviceName)
                .put("service_config_version", version.version)
                .put("service_config_version_note", version.note)
                .put("is_current", cluster.isCurrent(version));
            item.putArray("configurations").addAll(version.configurations.stream().map(config -> config(cluster, config, true))
                .collect(Collectors.toList()));
            return item;
          })
          .collect(Collectors.toList()));
    }
    throw notFound(String.join("/", s));
  }

  private ObjectNode config(ClusterState cluster, ConfigVersion config, boolean withProperties) {
    ObjectNode node = AmbariModel.MAPPER.createObjectNode()
        .put("type", config.type)
        .put("tag", config.tag)
        .put("version", config.version);
    node.putObject("Config").put("cluster_name", cluster.clusterName);
    if (withProperties) {
      node.set("properties", AmbariModel.MAPPER.valueToTree(new TreeMap<>(config.properties)));
    }
    return node;
  }

  private JsonNode stackVersions(ClusterState cluster, List<String> s) throws ApiError {
    // Only one stack version is modeled, with id 1 and state CURRENT. Ambari can list several
    // repository versions for a cluster, each with its own id and state.
    ObjectNode version = AmbariModel.MAPPER.createObjectNode()
        .put("id", 1)
        .put("cluster_name", cluster.clusterName)
        .put("stack", cluster.stackName())
        .put("version", cluster.stackVersion())
        .put("repository_version", 1)
        .put("state", "CURRENT");
    if (s.size() == 3) {
      return items(String.join("/", s), List.of(wrap("ClusterStackVersions", version)));
    }
    if (!s.get(3).equals("1")) {
      throw notFound("ClusterStackVersion not found, id=" + s.get(3));
    }
    if (s.size() == 4) {
      return wrap("ClusterStackVersions", version);
    }
    if (s.size() == 6 && s.get(4).equals("repository_versions") && s.get(5).equals("1")) {
      return wrap("RepositoryVersions", AmbariModel.MAPPER.createObjectNode()
          .put("id", 1)
          .put("display_name", cluster.stack + "-" + cluster.repositoryVersion)
          .put("repository_version", cluster.repositoryVersion)
          .put("stack_name", cluster.stackName())
          .put("stack_version", cluster.stackVersion())
          .put("type", "STANDARD"));
    }
    throw notFound(String.join("/", s));
  }

  /**
   * Hosts with the same components share a host group; configurations are the desired ones.
   */
  private JsonNode exportBlueprint(ClusterState cluster, boolean withHosts) {
    ObjectNode blueprint = AmbariModel.MAPPER.createObjectNode();
    ArrayNode configurations = blueprint.putArray("configurations");
    cluster.desiredConfigs().values().forEach(config -> configurations.addObject().putObject(config.type)
        .set("properties", AmbariModel.MAPPER.valueToTree(new TreeMap<>(config.properties))));
    Map<List<String>, List<HostState>> hostsByComponents = new LinkedHashMap<>();
    cluster.hosts.forEach(host -> hostsByComponents.computeIfAbsent(
        host.components.stream().sorted().collect(Collectors.toList()), key -> new ArrayList<>()).add(host));
    ArrayNode hostGroups = blueprint.putArray("host_groups");
    hostsByComponents.forEach((components, hosts) -> {
      ObjectNode hostGroup = hostGroups.addObject()
          .put("name", "host_group_" + hostGroups.size())
          .put("cardinality", String.valueOf(hosts.size()));
      ArrayNode componentNodes = hostGroup.putArray("components");
      components.forEach(component -> componentNodes.addObject().put("name", component));
      hostGroup.putArray("configurations");
      if (withHosts) {
        ArrayNode hostNodes = hostGroup.putArray("hosts");
        hosts.forEach(host -> hostNodes.addObject().put("hostname", host.hostName).put("hostipaddress", host.ip).put("rackid", host.rackInfo));
      }
    });
    blueprint.putObject("Blueprints").put("stack_name", cluster.stackName()).put("stack_version", cluster.stackVersion())
        .put("security_type", cluster.securityType);
    return blueprint;
  }

  private JsonNode blueprints(String method, List<String> s, byte[] body) throws ApiError, IOException {
    if (s.size() == 1) {
      synchronized (model) {
        return items(String.join("/", s), model.blueprints.keySet().stream()
            .map(name -> wrap("Blueprints", AmbariModel.MAPPER.createObjectNode().put("blueprint_name", name)))
            .collect(Collectors.toList()));
      }
    }
    String name = s.get(1);
    synchronized (model) {
      switch (method) {
        case "POST":
          if (model.blueprints.containsKey(name)) {
            throw new ApiError(409, "Attempted to create a Blueprint which already exists, blueprint_name=" + name);
          }
          // The body is stored as sent, without the validation Ambari runs against the stack (for
          // example unknown components or topology rules), so this stub accepts blueprints that
          // Ambari would refuse.
          model.blueprints.put(name, AmbariModel.MAPPER.readTree(body));
          return AmbariModel.MAPPER.createObjectNode();
        case "DELETE":
          if (model.blueprints.remove(name) == null) {
            throw notFound("Blueprint not found, blueprint_name=" + name);
          }
          return AmbariModel.MAPPER.createObjectNode();
        default:
          JsonNode blueprint = model.blueprints.get(name);
          if (blueprint == null) {
            throw notFound("Blueprint not found, blueprint_name=" + name);
          }
          return blueprint;
      }
    }
  }

  private static ObjectNode wrap(String key, JsonNode value) {
    ObjectNode node = AmbariModel.MAPPER.createObjectNode();
    node.set(key, value);
    return node;
  }

  /**
   * Only the collection carries an href in this stub. Ambari also gives each item in the list its
   * own href.
   */
  private static ObjectNode items(String href, List<? extends JsonNode> items) {
    ObjectNode node = AmbariModel.MAPPER.createObjectNode().put("href", API + "/" + href);
    node.putArray("items").addAll(items);
    return node;
  }

  private static ApiError notFound(String what) {
    return new ApiError(404, "The requested resource doesn't exist: " + what);
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new LinkedHashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
    byte[] bytes = AmbariModel.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(body);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}

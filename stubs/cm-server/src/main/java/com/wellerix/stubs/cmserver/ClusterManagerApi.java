// Part of the cluster-manager REST API stand-in (stubs/cm-server): the endpoints and what they do
// to the cluster model (register: what the conversion tools call; registerDiscovery: what
// discovery, refresh and replication call besides).
package com.wellerix.stubs.cmserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.stubs.cmserver.model.Cluster;
import com.wellerix.stubs.cmserver.model.ClusterModel;
import com.wellerix.stubs.cmserver.model.ClusterRef;
import com.wellerix.stubs.cmserver.model.Command;
import com.wellerix.stubs.cmserver.model.ConfigItem;
import com.wellerix.stubs.cmserver.model.ConfigList;
import com.wellerix.stubs.cmserver.model.Host;
import com.wellerix.stubs.cmserver.model.Kerberos;
import com.wellerix.stubs.cmserver.model.Parcel;
import com.wellerix.stubs.cmserver.model.Peer;
import com.wellerix.stubs.cmserver.model.Role;
import com.wellerix.stubs.cmserver.model.RoleConfigGroup;
import com.wellerix.stubs.cmserver.model.Service;
import com.wellerix.stubs.cmserver.model.Tls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves the model below the versioned API root (e.g. /api/v44). Lists come back as {"items": [...]}
 * the way the cluster manager answers. Config PUTs merge the items sent into the kept config: a
 * value replaces the old one, a null value puts the setting's default back in force (a setting
 * without default is removed).
 */
public class ClusterManagerApi {

    private final ClusterModel model;
    private final ObjectMapper mapper;

    public ClusterManagerApi(ClusterModel model, ObjectMapper mapper) {
        this.model = model;
        this.mapper = mapper;
    }

    public Router register(Router router) {
        return router
                .add("GET", "cm/version", request -> ApiResponse.ok(cmVersion()))
                .add("GET", "cm/deployment", request -> ApiResponse.ok(deployment()))
                .add("PUT", "cm/deployment", this::importDeployment)
                .add("GET", "cm/peers", request -> ApiResponse.ok(items(model.getPeers())))
                .add("POST", "cm/peers", this::createPeers)
                .add("GET", "hosts", request -> ApiResponse.ok(items(model.getHosts())))
                .add("GET", "clusters", request -> ApiResponse.ok(items(model.getClusters().stream().map(this::clusterSummary).toList())))
                .add("GET", "clusters/{cluster}", request -> ApiResponse.ok(clusterSummary(cluster(request))))
                .add("GET", "clusters/{cluster}/hosts", request -> ApiResponse.ok(items(clusterHosts(cluster(request)))))
                .add("GET", "clusters/{cluster}/parcels", request -> ApiResponse.ok(items(cluster(request).getParcels())))
                .add("GET", "clusters/{cluster}/services", request -> ApiResponse.ok(items(cluster(request).getServices().stream()
                        .map(service -> serviceSummary(cluster(request), service)).toList())))
                .add("GET", "clusters/{cluster}/services/{service}", request -> ApiResponse.ok(serviceSummary(cluster(request), service(request))))
                .add("GET", "clusters/{cluster}/services/{service}/config", request -> ApiResponse.ok(configView(service(request).getConfig(), request)))
                .add("PUT", "clusters/{cluster}/services/{service}/config", this::updateServiceConfig)
                .add("GET", "clusters/{cluster}/services/{service}/roles", request -> ApiResponse.ok(items(service(request).getRoles().stream().map(this::roleView).toList())))
                .add("GET", "clusters/{cluster}/services/{service}/roleConfigGroups", request -> ApiResponse.ok(items(service(request).getRoleConfigGroups())))
                .add("GET", "clusters/{cluster}/services/{service}/roleConfigGroups/{group}/config",
                        request -> ApiResponse.ok(configView(roleConfigGroup(request).getConfig(), request)))
                .add("PUT", "clusters/{cluster}/services/{service}/roleConfigGroups/{group}/config", this::updateRoleConfigGroupConfig)
                .add("GET", "clusters/{cluster}/export", request -> ApiResponse.ok(export(cluster(request))));
    }

    /**
     * The endpoints that the discovery and refresh clients (master, agent, earlier-generation
     * server) and the replication steps call besides those of register: reads of hosts, role
     * configs, Kerberos and TLS settings, the cluster manager's own config and instances, the
     * files it hands out (keytab, krb5.conf, truststore, client configuration) and the
     * replication commands, which are kept as commands of the model.
     */
    public Router registerDiscovery(Router router) {
        return router
                .add("GET", "hosts/{hostId}", request -> ApiResponse.ok(host(request.path("hostId"))))
                .add("GET", "clusters/{cluster}/kerberosInfo", request -> ApiResponse.ok(kerberosInfo(cluster(request))))
                .add("GET", "clusters/{cluster}/isTlsEnabled", request -> ApiResponse.ok(cluster(request).isTlsEnabled()))
                .add("GET", "clusters/{cluster}/services/{service}/roles/{role}/config",
                        request -> ApiResponse.ok(configView(roleConfig(service(request), request.path("role")), request)))
                .add("GET", "clusters/{cluster}/services/{service}/clientConfig", request -> ApiResponse.ok(clientConfig(service(request))))
                .add("GET", "clusters/{cluster}/services/{service}/replications", request -> ApiResponse.ok(items(service(request).getReplications())))
                .add("POST", "clusters/{cluster}/services/{service}/replications/{command}", this::startReplicationCommand)
                .add("GET", "commands/{commandId}", request -> ApiResponse.ok(command(request.path("commandId"))))
                .add("GET", "cm/config", request -> ApiResponse.ok(configView(model.getCmConfig(), request)))
                .add("GET", "cm/instances", request -> ApiResponse.ok(items(model.getCmInstances())))
                .add("GET", "cm/kerberosPrincipals", request -> ApiResponse.ok(items(kerberosPrincipals())))
                .add("POST", "cm/retrieveKeytab", this::retrieveKeytab)
                .add("GET", "cm/krb5conf", request -> ApiResponse.ok(krb5Conf().getBytes(StandardCharsets.UTF_8)))
                .add("GET", "certs/truststorePassword", request -> ApiResponse.ok(tls().getTruststorePassword()))
                .add("GET", "certs/truststore", this::truststore);
    }

    private static final ApiRequest SUMMARY = new ApiRequest("GET", Map.of(), Map.of(), "");

    /**
     * view=full lists every setting with its default; otherwise only the settings that have a
     * value, without defaults.
     */
    private ConfigList configView(ConfigList config, ApiRequest request) {
        if ("full".equalsIgnoreCase(request.query("view", "summary"))) {
            return configOf(config);
        }
        ConfigList summary = new ConfigList();
        configOf(config).getItems().stream().filter(item -> item.getValue() != null).forEach(item -> {
            ConfigItem set = new ConfigItem();
            set.setName(item.getName());
            set.setValue(item.getValue());
            set.setSensitive(item.getSensitive());
            summary.getItems().add(set);
        });
        return summary;
    }

    /**
     * A role's settings are those of its role config group, overridden by the values set on the
     * role itself.
     */
    private ConfigList roleConfig(Service service, String roleName) {
        Role role = service.getRoles().stream().filter(r -> Objects.equals(r.getName(), roleName)).findFirst()
                .orElseThrow(() -> new NotFoundException("Role '" + roleName + "' not found in service '" + service.getName() + "'."));
        String groupName = roleConfigGroupOf(service, role);
        Map<String, ConfigItem> items = new LinkedHashMap<>();
        service.getRoleConfigGroups().stream().filter(group -> Objects.equals(group.getName(), groupName))
                .flatMap(group -> configOf(group.getConfig()).getItems().stream())
                .forEach(item -> items.put(item.getName(), item));
        configOf(role.getConfig()).getItems().stream()
                .filter(item -> item.getValue() != null || !items.containsKey(item.getName()))
                .forEach(item -> items.put(item.getName(), item));
        ConfigList config = new ConfigList();
        config.getItems().addAll(items.values());
        return config;
    }

    /**
     * The role as listed: its host named by id and hostname, without its settings.
     */
    private Map<String, Object> roleView(Role role) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("name", role.getName());
        view.put("type", role.getType());
        if (role.getHostRef() != null) {
            Map<String, Object> hostRef = new LinkedHashMap<>();
            hostRef.put("hostId", role.getHostRef().getHostId() != null ? role.getHostRef().getHostId()
                    : model.getHosts().stream().filter(h -> Objects.equals(h.getHostname(), role.getHostRef().getHostname()))
                    .map(Host::getHostId).findFirst().orElse(null));
            hostRef.put("hostname", hostnameOf(role));
            view.put("hostRef", hostRef);
        }
        view.put("roleState", role.getRoleState());
        view.put("healthSummary", role.getHealthSummary());
        view.put("maintenanceMode", role.isMaintenanceMode());
        if (role.getRoleConfigGroupRef() != null) {
            view.put("roleConfigGroupRef", role.getRoleConfigGroupRef());
        }
        return view;
    }

    /**
     * Health values other than these three are ignored when the worst health is chosen, such as
     * DISABLED or NOT_AVAILABLE, which the cluster manager can report.
     */
    private static final List<String> HEALTH_ORDER = List.of("GOOD", "CONCERNING", "BAD");

    /**
     * The worst of GOOD, CONCERNING and BAD among the given values; GOOD when none is given.
     */
    private String worstHealth(Stream<String> healths) {
        return healths.filter(HEALTH_ORDER::contains).max(Comparator.comparingInt(HEALTH_ORDER::indexOf)).orElse("GOOD");
    }

    private String serviceState(Service service) {
        if (service.getServiceState() != null) {
            return service.getServiceState();
        }
        // Without a serviceState in the model, a service is only ever STARTED or STOPPED here. The
        // cluster manager also reports states such as STARTING, STOPPING or UNKNOWN.
        return service.getRoles().isEmpty() || service.getRoles().stream().anyMatch(role -> "STARTED".equals(role.getRoleState()))
                ? "STARTED" : "STOPPED";
    }

    private String serviceHealth(Service service) {
        return service.getHealthSummary() != null ? service.getHealthSummary()
                : worstHealth(service.getRoles().stream().map(Role::getHealthSummary));
    }

    /**
     * STOPPED when no service runs, else the worst service health as GOOD_HEALTH,
     * CONCERNING_HEALTH or BAD_HEALTH.
     */
    private String entityStatus(Cluster cluster) {
        if (cluster.getEntityStatus() != null) {
            return cluster.getEntityStatus();
        }
        // Without an entityStatus in the model, the status here is only STOPPED, GOOD_HEALTH,
        // CONCERNING_HEALTH or BAD_HEALTH. The cluster manager also reports statuses such as
        // STARTING, STOPPING, UNKNOWN_HEALTH or DISABLED_HEALTH.
        if (!cluster.getServices().isEmpty() && cluster.getServices().stream().noneMatch(s -> "STARTED".equals(serviceState(s)))) {
            return "STOPPED";
        }
        return worstHealth(cluster.getServices().stream().map(this::serviceHealth)) + "_HEALTH";
    }

    private Host host(String hostId) {
        return model.getHosts().stream().filter(host -> Objects.equals(host.getHostId(), hostId)).findFirst()
                .orElseThrow(() -> new NotFoundException("Host '" + hostId + "' not found."));
    }

    private Kerberos kerberos() {
        if (model.getKerberos() == null || model.getKerberos().getKerberosRealm() == null) {
            throw new NotFoundException("Kerberos is not configured.");
        }
        return model.getKerberos();
    }

    private Map<String, Object> kerberosInfo(Cluster cluster) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("kerberized", cluster.isKerberized() && model.getKerberos() != null);
        if (cluster.isKerberized() && model.getKerberos() != null) {
            info.put("kdcType", model.getKerberos().getKdcType());
            info.put("kerberosRealm", model.getKerberos().getKerberosRealm());
            info.put("kdcHost", model.getKerberos().getKdcHost());
            info.put("adminHost", model.getKerberos().getAdminHost());
            info.put("domain", model.getKerberos().getDomain());
        }
        return info;
    }

    /**
     * "&lt;primary&gt;/&lt;role host&gt;@&lt;realm&gt;" for every role of a kerberized cluster; the
     * primary is the service's kerberos_princ_name setting, else its type in lower case.
     */
    private List<String> kerberosPrincipals() {
        if (model.getKerberos() == null || model.getKerberos().getKerberosRealm() == null) {
            return List.of();
        }
        Set<String> principals = new TreeSet<>();
        for (Cluster cluster : model.getClusters()) {
            if (!cluster.isKerberized()) {
                continue;
            }
            for (Service service : cluster.getServices()) {
                String primary = configOf(service.getConfig()).getItems().stream()
                        .filter(item -> "kerberos_princ_name".equals(item.getName()))
                        .map(item -> item.getValue() != null ? item.getValue() : item.getDefaultValue())
                        .filter(Objects::nonNull).findFirst().orElse(service.getType().toLowerCase(Locale.ROOT));
                service.getRoles().stream().map(this::hostnameOf).filter(Objects::nonNull)
                        .forEach(hostname -> principals.add(primary + "/" + hostname + "@" + model.getKerberos().getKerberosRealm()));
            }
        }
        return new ArrayList<>(principals);
    }

    /**
     * The body names the principals under "items". A principal gets a random key the first time
     * its keytab is asked for; the key is kept in the model.
     */
    private ApiResponse retrieveKeytab(ApiRequest request) {
        Kerberos kerberos = kerberos();
        List<String> known = kerberosPrincipals();
        Map<String, byte[]> keys = new LinkedHashMap<>();
        for (JsonNode principal : read(request.body(), JsonNode.class).path("items")) {
            if (!known.contains(principal.asText())) {
                return ApiResponse.badRequest("Principal '" + principal.asText() + "' is not known.");
            }
            String key = kerberos.getKeys().computeIfAbsent(principal.asText(), p -> {
                byte[] random = new byte[32];
                RANDOM.nextBytes(random);
                return Base64.getEncoder().encodeToString(random);
            });
            keys.put(principal.asText(), Base64.getDecoder().decode(key));
        }
        return ApiResponse.ok(Keytabs.write(keys, Instant.now().getEpochSecond()));
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private String krb5Conf() {
        Kerberos kerberos = kerberos();
        String realm = kerberos.getKerberosRealm();
        StringBuilder conf = new StringBuilder("[libdefaults]\n default_realm = ").append(realm)
                .append("\n dns_lookup_kdc = false\n dns_lookup_realm = false\n\n[realms]\n ").append(realm).append(" = {\n");
        if (kerberos.getKdcHost() != null) {
            conf.append("  kdc = ").append(kerberos.getKdcHost()).append('\n');
        }
        if (kerberos.getAdminHost() != null) {
            conf.append("  admin_server = ").append(kerberos.getAdminHost()).append('\n');
        }
        conf.append(" }\n");
        if (kerberos.getDomain() != null) {
            conf.append("\n[domain_realm]\n .").append(kerberos.getDomain()).append(" = ").append(realm)
                    .append("\n ").append(kerberos.getDomain()).append(" = ").append(realm).append('\n');
        }
        return conf.toString();
    }

    private Tls tls() {
        if (model.getTls() == null || model.getTls().getTruststorePassword() == null) {
            throw new NotFoundException("TLS is not configured.");
        }
        return model.getTls();
    }

    /**
     * The model's certificates as a keystore of the asked type (JKS unless "type" says otherwise),
     * locked with the truststore password.
     */
    private ApiResponse truststore(ApiRequest request) {
        Tls tls = tls();
        try {
            KeyStore store = KeyStore.getInstance(request.query("type", "JKS"));
            store.load(null, tls.getTruststorePassword().toCharArray());
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int n = 0;
            for (String pem : tls.getCertificates()) {
                for (Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))) {
                    store.setCertificateEntry("cert-" + (++n), certificate);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, tls.getTruststorePassword().toCharArray());
            return ApiResponse.ok(out.toByteArray());
        } catch (KeyStoreException e) {
            return ApiResponse.badRequest("Unknown truststore type " + request.query("type", "JKS"));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException("Cannot build the truststore: " + e.getMessage());
        }
    }

    private byte[] clientConfig(Service service) {
        if (service.getClientConfig().isEmpty()) {
            throw new NotFoundException("Service '" + service.getName() + "' has no client configuration.");
        }
        String folder = service.getClientConfigFolder() != null ? service.getClientConfigFolder()
                : service.getType().toLowerCase(Locale.ROOT) + "-conf";
        return ClientConfigs.zip(folder, service.getClientConfig());
    }

    /**
     * Arguments each replication command needs, and the JSON pointers of the peer, cluster and
     * service it reads from (a peer is looked up among the model's peers, a local cluster and
     * service in the model).
     */
    private static final Map<String, List<String>> REPLICATION_COMMAND_ARGUMENTS = Map.of(
            "runHdfsRemoteCopyListing", List.of("listingPath", "sequenceFilePath"),
            "transferFile", List.of("sourcePath", "destinationPath"),
            "transformCopyListing", List.of("fromSequenceFile", "toSequenceFile"),
            "runLimitedDistCp", List.of("targetPath", "sequenceFile"));
    private static final Map<String, List<String>> REPLICATION_COMMAND_SOURCES = Map.of(
            "runHdfsRemoteCopyListing", List.of("/peer", "/cluster", "/service"),
            "transferFile", List.of("/sourceService/peerName", "/sourceService/clusterName", "/sourceService/serviceName"),
            "runLimitedDistCp", List.of("/sourcePeer", "/sourceCluster", "/sourceService"));

    /**
     * Keeps the command in the model. It ends at once: the answer shows it as just started
     * (active), later reads of commands/{id} show how it ended.
     */
    private ApiResponse startReplicationCommand(ApiRequest request) {
        Cluster cluster = cluster(request);
        Service service = service(request);
        String name = request.path("command");
        if (!REPLICATION_COMMAND_ARGUMENTS.containsKey(name)) {
            return ApiResponse.notFound("No replication command '" + name + "'.");
        }
        JsonNode arguments = read(request.body(), JsonNode.class);
        String problem = replicationProblem(name, arguments);
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        Command command = new Command();
        command.setId(model.getCommands().stream().map(Command::getId).filter(Objects::nonNull).max(Long::compare).orElse(0L) + 1);
        command.setName(name);
        command.setStartTime(now);
        command.setEndTime(now);
        // The command is stored as already ended, with its end time equal to its start time. The
        // cluster manager keeps a command active, without an end time, until its work is done.
        command.setActive(false);
        command.setSuccess(problem == null);
        command.setResultMessage(problem == null ? "Command " + name + " finished." : problem);
        ClusterRef clusterRef = new ClusterRef();
        clusterRef.setClusterName(cluster.getName());
        command.setClusterRef(clusterRef);
        command.setServiceName(service.getName());
        command.setArguments(arguments);
        model.getCommands().add(command);

        Map<String, Object> started = new LinkedHashMap<>();
        started.put("id", command.getId());
        started.put("name", name);
        started.put("startTime", now);
        started.put("active", true);
        started.put("clusterRef", clusterRef);
        started.put("serviceRef", Map.of("clusterName", cluster.getName(), "serviceName", service.getName()));
        return ApiResponse.ok(started);
    }

    private String replicationProblem(String name, JsonNode arguments) {
        for (String argument : REPLICATION_COMMAND_ARGUMENTS.get(name)) {
            if (arguments.path(argument).asText("").isBlank()) {
                return "Missing argument '" + argument + "'.";
            }
        }
        List<String> source = REPLICATION_COMMAND_SOURCES.get(name);
        if (source == null) {
            return null;
        }
        String peer = arguments.at(source.get(0)).asText("");
        String sourceCluster = arguments.at(source.get(1)).asText("");
        String sourceService = arguments.at(source.get(2)).asText("");
        if (!peer.isBlank()) {
            return model.getPeers().stream().anyMatch(p -> peer.equals(p.getName())) ? null : "Peer '" + peer + "' not found.";
        }
        if (!sourceCluster.isBlank() && model.getClusters().stream().filter(c -> sourceCluster.equals(c.getName()))
                .flatMap(c -> c.getServices().stream()).noneMatch(s -> sourceService.equals(s.getName()))) {
            return "Source service '" + sourceService + "' not found in cluster '" + sourceCluster + "'.";
        }
        return null;
    }

    private Command command(String commandId) {
        return model.getCommands().stream().filter(command -> String.valueOf(command.getId()).equals(commandId)).findFirst()
                .orElseThrow(() -> new NotFoundException("Command '" + commandId + "' not found."));
    }

    private Map<String, Object> cmVersion() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("version", model.getCmVersion());
        version.put("apiVersion", model.getApiVersion());
        return version;
    }

    private Map<String, Object> deployment() {
        Map<String, Object> deployment = new LinkedHashMap<>();
        deployment.put("clusters", model.getClusters());
        deployment.put("hosts", model.getHosts());
        return deployment;
    }

    /**
     * Takes a deployment template. With deleteCurrentDeployment=true it replaces every cluster and
     * host; otherwise clusters of the same name and hosts of the same id are replaced and the others
     * added.
     */
    private ApiResponse importDeployment(ApiRequest request) {
        ClusterModel deployment = read(request.body(), ClusterModel.class);
        if (Boolean.parseBoolean(request.query("deleteCurrentDeployment", "false"))) {
            model.getClusters().clear();
            model.getHosts().clear();
        }
        for (Cluster cluster : deployment.getClusters()) {
            model.getClusters().removeIf(existing -> Objects.equals(existing.getName(), cluster.getName()));
            model.getClusters().add(cluster);
        }
        for (Host host : deployment.getHosts()) {
            model.getHosts().removeIf(existing -> Objects.equals(existing.getHostId(), host.getHostId()));
            model.getHosts().add(host);
        }
        return ApiResponse.ok(deployment());
    }

    /**
     * Adds the posted peers ({"items": [...]}) to the model's peers and answers them.
     */
    private ApiResponse createPeers(ApiRequest request) {
        List<Peer> peers = mapper.convertValue(read(request.body(), JsonNode.class).path("items"),
                mapper.getTypeFactory().constructCollectionType(List.class, Peer.class));
        model.getPeers().addAll(peers);
        return ApiResponse.ok(items(peers));
    }

    private ApiResponse updateServiceConfig(ApiRequest request) {
        Service service = service(request);
        service.setConfig(merge(service.getConfig(), read(request.body(), ConfigList.class)));
        return ApiResponse.ok(service.getConfig());
    }

    private ApiResponse updateRoleConfigGroupConfig(ApiRequest request) {
        RoleConfigGroup group = roleConfigGroup(request);
        group.setConfig(merge(group.getConfig(), read(request.body(), ConfigList.class)));
        return ApiResponse.ok(group.getConfig());
    }

    private ConfigList merge(ConfigList current, ConfigList update) {
        ConfigList merged = current == null ? new ConfigList() : current;
        for (ConfigItem item : update.getItems()) {
            String defaultValue = merged.getItems().stream().filter(existing -> Objects.equals(existing.getName(), item.getName()))
                    .map(ConfigItem::getDefaultValue).filter(Objects::nonNull).findFirst().orElse(item.getDefaultValue());
            merged.getItems().removeIf(existing -> Objects.equals(existing.getName(), item.getName()));
            item.setDefaultValue(defaultValue);
            if (item.getValue() != null || defaultValue != null) {
                merged.getItems().add(item);
            }
        }
        return merged;
    }

    private ConfigList configOf(ConfigList config) {
        return config == null ? new ConfigList() : config;
    }

    private <T> T read(String body, Class<T> type) {
        try {
            return mapper.readValue(body, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Malformed request body: " + e.getOriginalMessage());
        }
    }

    private Map<String, Object> items(List<?> items) {
        return Map.of("items", items == null ? List.of() : items);
    }

    private Map<String, Object> clusterSummary(Cluster cluster) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("name", cluster.getName());
        summary.put("displayName", cluster.getDisplayName() == null ? cluster.getName() : cluster.getDisplayName());
        summary.put("fullVersion", cluster.getFullVersion());
        summary.put("entityStatus", entityStatus(cluster));
        summary.put("uuid", cluster.getUuid());
        return summary;
    }

    private Map<String, Object> serviceSummary(Cluster cluster, Service service) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("name", service.getName());
        summary.put("type", service.getType());
        summary.put("displayName", service.getDisplayName() == null ? service.getName() : service.getDisplayName());
        summary.put("clusterRef", Map.of("clusterName", cluster.getName()));
        summary.put("serviceState", serviceState(service));
        summary.put("healthSummary", serviceHealth(service));
        if (service.getServiceUrl() != null) {
            summary.put("serviceUrl", service.getServiceUrl());
        }
        return summary;
    }

    private Cluster cluster(ApiRequest request) {
        String name = request.path("cluster");
        return model.getClusters().stream().filter(cluster -> Objects.equals(cluster.getName(), name)).findFirst()
                .orElseThrow(() -> new NotFoundException("Cluster '" + name + "' not found."));
    }

    private Service service(ApiRequest request) {
        String name = request.path("service");
        return cluster(request).getServices().stream().filter(service -> Objects.equals(service.getName(), name)).findFirst()
                .orElseThrow(() -> new NotFoundException("Service '" + name + "' not found in cluster '" + request.path("cluster") + "'."));
    }

    private RoleConfigGroup roleConfigGroup(ApiRequest request) {
        String name = request.path("group");
        return service(request).getRoleConfigGroups().stream().filter(group -> Objects.equals(group.getName(), name)).findFirst()
                .orElseThrow(() -> new NotFoundException("Role config group '" + name + "' not found in service '" + request.path("service") + "'."));
    }

    /**
     * A role names its host by id, by hostname or both; the host list fills in the other.
     */
    private String hostnameOf(Role role) {
        if (role.getHostRef() == null) {
            return null;
        }
        if (role.getHostRef().getHostname() != null) {
            return role.getHostRef().getHostname();
        }
        return model.getHosts().stream().filter(host -> Objects.equals(host.getHostId(), role.getHostRef().getHostId()))
                .map(Host::getHostname).findFirst().orElse(role.getHostRef().getHostId());
    }

    private List<Host> clusterHosts(Cluster cluster) {
        Set<String> hostnames = cluster.getServices().stream().flatMap(service -> service.getRoles().stream())
                .map(this::hostnameOf).filter(Objects::nonNull).collect(Collectors.toSet());
        return model.getHosts().stream().filter(host -> hostnames.contains(host.getHostname())).toList();
    }

    /**
     * A role without a group reference is in the base group of its type.
     */
    private String roleConfigGroupOf(Service service, Role role) {
        if (role.getRoleConfigGroupRef() != null && role.getRoleConfigGroupRef().getRoleConfigGroupName() != null) {
            return role.getRoleConfigGroupRef().getRoleConfigGroupName();
        }
        return service.getRoleConfigGroups().stream()
                .filter(group -> Boolean.TRUE.equals(group.getBase()) && Objects.equals(group.getRoleType(), role.getType()))
                .map(RoleConfigGroup::getName).findFirst()
                .orElse(service.getName() + "-" + role.getType() + "-BASE");
    }

    /**
     * The cluster as a cluster template. Hosts carrying the same set of role config groups share a
     * host template; templates are numbered in the order their first host appears.
     */
    private Map<String, Object> export(Cluster cluster) {
        Map<String, Set<String>> groupsByHost = new LinkedHashMap<>();
        for (Service service : cluster.getServices()) {
            for (Role role : service.getRoles()) {
                String hostname = hostnameOf(role);
                if (hostname != null) {
                    groupsByHost.computeIfAbsent(hostname, h -> new TreeSet<>()).add(roleConfigGroupOf(service, role));
                }
            }
        }
        Map<Set<String>, List<String>> hostsByGroups = new LinkedHashMap<>();
        groupsByHost.forEach((hostname, groups) -> hostsByGroups.computeIfAbsent(groups, g -> new ArrayList<>()).add(hostname));

        List<Map<String, Object>> hostTemplates = new ArrayList<>();
        List<Map<String, Object>> instantiatorHosts = new ArrayList<>();
        hostsByGroups.forEach((groups, hostnames) -> {
            String refName = "HostTemplate-" + (hostTemplates.size() + 1);
            Map<String, Object> hostTemplate = new LinkedHashMap<>();
            hostTemplate.put("refName", refName);
            hostTemplate.put("cardinality", hostnames.size());
            hostTemplate.put("roleConfigGroupsRefNames", new ArrayList<>(groups));
            hostTemplates.add(hostTemplate);
            hostnames.forEach(hostname -> instantiatorHosts.add(Map.of("hostName", hostname, "hostTemplateRefName", refName)));
        });

        // The template holds only these fields. The cluster manager's own export also fills
        // others, such as cmVersion and the parcel repositories.
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("cdhVersion", cluster.getFullVersion());
        template.put("displayName", cluster.getDisplayName() == null ? cluster.getName() : cluster.getDisplayName());
        // Only parcels in use are products of the template; one without stage counts as activated.
        template.put("products", cluster.getParcels().stream()
                .filter(parcel -> parcel.getStage() == null || "ACTIVATED".equals(parcel.getStage())).map(this::product).toList());
        template.put("services", cluster.getServices().stream().map(this::templateService).toList());
        template.put("hostTemplates", hostTemplates);
        template.put("instantiator", Map.of("clusterName", cluster.getName(), "hosts", instantiatorHosts));
        return template;
    }

    private Map<String, Object> product(Parcel parcel) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("product", parcel.getProduct());
        product.put("version", parcel.getVersion());
        return product;
    }

    private Map<String, Object> templateService(Service service) {
        Map<String, Object> templateService = new LinkedHashMap<>();
        templateService.put("refName", service.getName());
        templateService.put("serviceType", service.getType());
        templateService.put("serviceConfigs", configView(service.getConfig(), SUMMARY).getItems());
        templateService.put("roleConfigGroups", service.getRoleConfigGroups().stream().map(group -> {
            Map<String, Object> templateGroup = new LinkedHashMap<>();
            templateGroup.put("refName", group.getName());
            templateGroup.put("roleType", group.getRoleType());
            templateGroup.put("base", group.getBase());
            templateGroup.put("configs", configView(group.getConfig(), SUMMARY).getItems());
            return templateGroup;
        }).toList());
        return templateService;
    }
}

// Part of the cluster-manager REST API stand-in (stubs/cm-server): the endpoints and what they do
// to the cluster model.
package com.wellerix.stubs.cmserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.stubs.cmserver.model.Cluster;
import com.wellerix.stubs.cmserver.model.ClusterModel;
import com.wellerix.stubs.cmserver.model.ConfigItem;
import com.wellerix.stubs.cmserver.model.ConfigList;
import com.wellerix.stubs.cmserver.model.Host;
import com.wellerix.stubs.cmserver.model.Parcel;
import com.wellerix.stubs.cmserver.model.Role;
import com.wellerix.stubs.cmserver.model.RoleConfigGroup;
import com.wellerix.stubs.cmserver.model.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Serves the model below the versioned API root (e.g. /api/v44). Lists come back as {"items": [...]}
 * the way the cluster manager answers. Config PUTs merge the items sent into the kept config: a
 * value replaces the old one, a null value removes the key.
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
                .add("GET", "hosts", request -> ApiResponse.ok(items(model.getHosts())))
                .add("GET", "clusters", request -> ApiResponse.ok(items(model.getClusters().stream().map(this::clusterSummary).toList())))
                .add("GET", "clusters/{cluster}", request -> ApiResponse.ok(clusterSummary(cluster(request))))
                .add("GET", "clusters/{cluster}/hosts", request -> ApiResponse.ok(items(clusterHosts(cluster(request)))))
                .add("GET", "clusters/{cluster}/parcels", request -> ApiResponse.ok(items(cluster(request).getParcels())))
                .add("GET", "clusters/{cluster}/services", request -> ApiResponse.ok(items(cluster(request).getServices().stream()
                        .map(service -> serviceSummary(cluster(request), service)).toList())))
                .add("GET", "clusters/{cluster}/services/{service}", request -> ApiResponse.ok(serviceSummary(cluster(request), service(request))))
                .add("GET", "clusters/{cluster}/services/{service}/config", request -> ApiResponse.ok(configOf(service(request).getConfig())))
                .add("PUT", "clusters/{cluster}/services/{service}/config", this::updateServiceConfig)
                .add("GET", "clusters/{cluster}/services/{service}/roles", request -> ApiResponse.ok(items(service(request).getRoles())))
                .add("GET", "clusters/{cluster}/services/{service}/roleConfigGroups", request -> ApiResponse.ok(items(service(request).getRoleConfigGroups())))
                .add("GET", "clusters/{cluster}/services/{service}/roleConfigGroups/{group}/config",
                        request -> ApiResponse.ok(configOf(roleConfigGroup(request).getConfig())))
                .add("PUT", "clusters/{cluster}/services/{service}/roleConfigGroups/{group}/config", this::updateRoleConfigGroupConfig)
                .add("GET", "clusters/{cluster}/export", request -> ApiResponse.ok(export(cluster(request))));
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
            merged.getItems().removeIf(existing -> Objects.equals(existing.getName(), item.getName()));
            if (item.getValue() != null) {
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
        return summary;
    }

    private Map<String, Object> serviceSummary(Cluster cluster, Service service) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("name", service.getName());
        summary.put("type", service.getType());
        summary.put("displayName", service.getDisplayName() == null ? service.getName() : service.getDisplayName());
        summary.put("clusterRef", Map.of("clusterName", cluster.getName()));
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

        Map<String, Object> template = new LinkedHashMap<>();
        template.put("cdhVersion", cluster.getFullVersion());
        template.put("displayName", cluster.getDisplayName() == null ? cluster.getName() : cluster.getDisplayName());
        template.put("products", cluster.getParcels().stream().map(this::product).toList());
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
        templateService.put("serviceConfigs", configOf(service.getConfig()).getItems());
        templateService.put("roleConfigGroups", service.getRoleConfigGroups().stream().map(group -> {
            Map<String, Object> templateGroup = new LinkedHashMap<>();
            templateGroup.put("refName", group.getName());
            templateGroup.put("roleType", group.getRoleType());
            templateGroup.put("base", group.getBase());
            templateGroup.put("configs", configOf(group.getConfig()).getItems());
            return templateGroup;
        }).toList());
        return templateService;
    }
}

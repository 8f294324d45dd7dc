// Part of the replication manager REST API stand-in (stubs/rm-server): the replication manager's
// own endpoints (below /dmx/api) that the master's on-premises replication client calls: cluster
// registration and listing, cloud credentials, policy submit/test/list/delete and cluster jobs.
// Everything it answers comes from its state and from the registered clusters' cluster managers.
package com.wellerix.stubs.rmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wellerix.stubs.rmserver.ClusterManagerConnection.ClusterManagerException;
import com.wellerix.stubs.rmserver.RmState.Job;
import com.wellerix.stubs.rmserver.RmState.Policy;
import com.wellerix.stubs.rmserver.RmState.RegisteredCluster;
import com.wellerix.stubs.rmserver.RmState.StoredCredential;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Policies move on one step each time the policy list is read (as the master's status job polls
 * it): SUBMITTED, then RUNNING with a running job, then the job ends. The job checks on the source
 * cluster's cluster manager that the cluster has the service the policy replicates (HDFS for FS,
 * HIVE for HIVE, HBASE for HBASE) and that a cloud target has a credential. A one-time policy
 * (frequency 0) ends with its job (SUCCEEDED or FAILED); a scheduled one stays RUNNING and starts
 * its next job once its next run time has come. Every change is written to the state file.
 */
public class ReplicationManager {

    private static final List<String> SUBMITTED_TYPES = List.of("FS", "HIVE", "HBASE");

    private final RmState state;
    private final File stateFile;
    private final ObjectMapper mapper;

    public ReplicationManager(RmState state, File stateFile, ObjectMapper mapper) {
        this.state = state;
        this.stateFile = stateFile;
        this.mapper = mapper;
    }

    public RmState getState() {
        return state;
    }

    public synchronized ApiResponse buildInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", "replication-manager-standin");
        info.put("version", "1.0.0");
        info.put("clusters", state.getClusters().size());
        info.put("policies", state.getPolicies().size());
        return ApiResponse.ok(info);
    }

    public synchronized ApiResponse listClusters() {
        List<Map<String, Object>> clusters = state.getClusters().stream().map(cluster -> {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("id", cluster.getId());
            view.put("crn", cluster.getCrn());
            view.put("name", cluster.getName());
            view.put("dataCenter", cluster.getDataCenter());
            view.put("clusterManagerUrl", cluster.getClusterManagerUrl());
            return view;
        }).toList();
        return ApiResponse.ok(Map.of("clusters", clusters));
    }

    /**
     * Registers the named clusters of a cluster manager. The cluster manager is asked (with the
     * given credentials) for its clusters, so a cluster it does not have, a wrong password or an
     * unreachable cluster manager is refused. A cluster registered before (same cluster manager URL
     * and cluster name) keeps its id and gets the new credentials.
     */
    public synchronized ApiResponse registerClusters(JsonNode request) {
        String cmUrl = text(request, "cmUrl");
        if (cmUrl == null || !request.path("clusterNames").isArray() || request.path("clusterNames").isEmpty()) {
            return ApiResponse.error(400, "cmUrl and clusterNames are required");
        }
        String dataCenter = Optional.ofNullable(text(request, "dcName"))
                .orElseGet(() -> Optional.ofNullable(URI.create(cmUrl).getHost()).orElse("dc").replace(".", "_"));
        ClusterManagerConnection cm = new ClusterManagerConnection(cmUrl, text(request, "user"), text(request, "password"));
        JsonNode cmClusters;
        try {
            cmClusters = cm.get("clusters").path("items");
        } catch (ClusterManagerException e) {
            return ApiResponse.error(400, "Cannot register clusters of %s: %s".formatted(cmUrl, e.getMessage()));
        }
        List<RegisteredCluster> registered = new ArrayList<>();
        for (JsonNode nameNode : request.path("clusterNames")) {
            String clusterName = nameNode.asText();
            Optional<JsonNode> cmCluster = StreamSupport.stream(cmClusters.spliterator(), false)
                    .filter(c -> clusterName.equals(c.path("name").asText()) || clusterName.equals(c.path("displayName").asText()))
                    .findFirst();
            if (cmCluster.isEmpty()) {
                return ApiResponse.error(400, "Cluster '%s' not found on the cluster manager %s".formatted(clusterName, cmUrl));
            }
            String cmName = cmCluster.get().path("name").asText();
            RegisteredCluster cluster = state.getClusters().stream()
                    .filter(c -> normalize(c.getClusterManagerUrl()).equals(normalize(cmUrl)) && cmName.equals(c.getClusterName()))
                    .findFirst()
                    .orElseGet(() -> {
                        RegisteredCluster created = new RegisteredCluster();
                        // The cluster manager's crn, else one made of the cluster's uuid, else
                        // (when that is taken) one made of the cluster manager URL and name.
                        String urlBased = UUID.nameUUIDFromBytes((normalize(cmUrl) + "/" + cmName)
                                .getBytes(StandardCharsets.UTF_8)).toString();
                        String crn = Stream.of(text(cmCluster.get(), "crn"),
                                        Optional.ofNullable(text(cmCluster.get(), "uuid")).map(uuid -> crn(dataCenter, uuid)).orElse(null))
                                .filter(Objects::nonNull)
                                .filter(candidate -> cluster(candidate).isEmpty())
                                .findFirst()
                                .orElse(crn(dataCenter, urlBased));
                        created.setId(crn);
                        created.setCrn(crn);
                        created.setClusterName(cmName);
                        created.setDataCenter(dataCenter);
                        created.setName(dataCenter + "$" + cmName);
                        created.setClusterManagerUrl(cmUrl);
                        state.getClusters().add(created);
                        return created;
                    });
            cluster.setUser(text(request, "user"));
            cluster.setPassword(text(request, "password"));
            registered.add(cluster);
        }
        save();
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("dataCenter", dataCenter);
        response.put("registeredClusters", registered.stream()
                .map(c -> Map.of("id", c.getId(), "crn", c.getCrn(), "name", c.getName())).toList());
        return ApiResponse.ok(response);
    }

    private static String crn(String dataCenter, String uuid) {
        return "crn:cdp:classic:%s:cluster:%s".formatted(dataCenter, uuid);
    }

    public synchronized Optional<RegisteredCluster> cluster(String reference) {
        return state.getClusters().stream()
                .filter(c -> reference.equals(c.getId()) || reference.equals(c.getCrn()) || reference.equals(c.getName()))
                .findFirst();
    }

    public ClusterManagerConnection connection(RegisteredCluster cluster) {
        return new ClusterManagerConnection(cluster.getClusterManagerUrl(), cluster.getUser(), cluster.getPassword());
    }

    /**
     * Credentials with that name stored on the cluster; an empty array when there is none.
     */
    public synchronized ApiResponse credentialsByName(String clusterId, String name) {
        return ApiResponse.ok(state.getCredentials().stream()
                .filter(credential -> name.equals(credential.getName()) && credential.getClusterIds().contains(clusterId))
                .map(credential -> {
                    Map<String, Object> view = new LinkedHashMap<>();
                    view.put("id", credential.getId());
                    view.put("name", credential.getName());
                    view.put("provider", credential.getProvider());
                    view.put("version", credential.getVersion());
                    return view;
                }).toList());
    }

    /**
     * Stores an AWS (access key id and secret) or ABFS (client id, secret and token endpoint)
     * credential on registered clusters. The secrets are checked for presence and not kept.
     */
    public synchronized ApiResponse createCredential(JsonNode request) {
        String name = text(request, "id");
        String provider = text(request.path("accountDetails"), "provider");
        JsonNode account = request.path("accountCredentials");
        List<String> required = "AWS".equals(provider) ? List.of("accessKeyId", "secretAccessKey")
                : "ABFS".equals(provider) ? List.of("clientId", "clientSecret", "authTokenEndpoint") : null;
        if (name == null || required == null) {
            return ApiResponse.error(400, "A credential needs an id and the provider AWS or ABFS");
        }
        for (String key : required) {
            if (text(account, key) == null) {
                return ApiResponse.error(400, "Credential '%s' misses %s".formatted(name, key));
            }
        }
        List<String> clusterIds = new ArrayList<>();
        for (JsonNode cluster : request.path("clusters")) {
            String clusterId = cluster.path("id").asText();
            if (cluster(clusterId).isEmpty()) {
                return ApiResponse.error(404, "No matching entity found for cluster " + clusterId);
            }
            clusterIds.add(clusterId);
        }
        if (clusterIds.isEmpty()) {
            return ApiResponse.error(400, "Credential '%s' names no cluster".formatted(name));
        }
        StoredCredential credential = state.getCredentials().stream()
                .filter(c -> name.equals(c.getName())).findFirst()
                .orElseGet(() -> {
                    StoredCredential created = new StoredCredential();
                    created.setId(UUID.randomUUID().toString());
                    created.setName(name);
                    state.getCredentials().add(created);
                    return created;
                });
        credential.setProvider(provider);
        credential.setCredentialType(text(account, "credentialType"));
        credential.setVersion(request.path("version").isNumber() ? request.path("version").asLong() : 1L);
        clusterIds.stream().filter(id -> !credential.getClusterIds().contains(id)).forEach(credential.getClusterIds()::add);
        ObjectNode kept = account.deepCopy();
        for (Iterator<String> names = account.fieldNames(); names.hasNext(); ) {
            String field = names.next();
            if (field.toLowerCase().contains("secret")) {
                kept.put(field, "<given>");
            }
        }
        credential.setAccountCredentials(kept);
        save();
        return postAction(null, "SUCCESS", "Credential %s stored on %s".formatted(name, clusterIds), credential.getId(), null);
    }

    /**
     * Submits a policy on the target cluster. Refused when the target or source cluster is not
     * registered, the definition lacks its type or dataset, the named cloud credential does not
     * exist, or a policy of that name already runs on the cluster (a FAILED one is replaced).
     */
    public synchronized ApiResponse submitPolicy(String clusterRef, String policyName, JsonNode request) {
        Optional<RegisteredCluster> target = cluster(clusterRef);
        if (target.isEmpty()) {
            return ApiResponse.error(404, "No matching entity found for cluster " + clusterRef);
        }
        JsonNode definition = request.path("policyDefinition");
        String type = text(definition, "type");
        if (!SUBMITTED_TYPES.contains(type)) {
            return ApiResponse.error(400, "Policy %s: type must be one of %s".formatted(policyName, SUBMITTED_TYPES));
        }
        String sourceCluster = text(definition, "sourceCluster");
        if (sourceCluster == null || cluster(sourceCluster).isEmpty()) {
            return ApiResponse.error(400, "Policy %s: source cluster '%s' is not registered".formatted(policyName, sourceCluster));
        }
        String sourceDataset = sourceDataset(type, definition.path("sourceDataset"));
        if (sourceDataset == null) {
            return ApiResponse.error(400, "Policy %s: the source dataset names no %s".formatted(policyName,
                    "HIVE".equals(type) ? "database" : "path"));
        }
        String cloudCred = text(definition, "cloudCred");
        if (cloudCred != null && state.getCredentials().stream().noneMatch(c -> cloudCred.equals(c.getName()))) {
            return ApiResponse.error(400, "Policy %s: cloud credential '%s' does not exist".formatted(policyName, cloudCred));
        }
        Optional<Policy> existing = policy(target.get().getId(), policyName);
        if (existing.isPresent() && !"FAILED".equals(existing.get().getStatus())) {
            return ApiResponse.error(409, "Policy %s already exists on cluster %s with status %s"
                    .formatted(policyName, target.get().getName(), existing.get().getStatus()));
        }
        existing.ifPresent(state.getPolicies()::remove);
        long now = System.currentTimeMillis();
        Policy policy = new Policy();
        state.setLastId(state.getLastId() + 1);
        policy.setPolicyId("policy-" + state.getLastId());
        policy.setName(policyName);
        policy.setClusterId(target.get().getId());
        policy.setType(type);
        policy.setDescription(text(definition, "description"));
        policy.setStatus("SUBMITTED");
        policy.setSourceCluster(sourceCluster);
        policy.setTargetCluster(Optional.ofNullable(text(definition, "targetCluster")).orElse(target.get().getName()));
        policy.setSourceDataset(sourceDataset);
        policy.setTargetDataset(text(definition, "targetDataset"));
        policy.setCloudCred(cloudCred);
        policy.setUser(text(definition.path("cmPolicySubmitUser"), "userName"));
        policy.setFrequency(definition.path("frequencyInSec").asLong(0));
        policy.setCreationTime(now);
        policy.setStartTime(definition.path("startTime").isNumber() ? Long.valueOf(definition.path("startTime").asLong())
                : Optional.ofNullable(text(definition, "startTime")).map(time -> Instant.parse(time).toEpochMilli()).orElse(now));
        state.getPolicies().add(policy);
        save();
        return postAction(target.get().getId(), "SUCCESS", "Policy %s submitted".formatted(policyName), policy.getPolicyId(), null);
    }

    public synchronized ApiResponse deletePolicy(String clusterRef, String policyName) {
        Optional<Policy> policy = cluster(clusterRef).flatMap(cluster -> policy(cluster.getId(), policyName));
        if (policy.isEmpty()) {
            return ApiResponse.error(404, "No matching entity found for policy %s on cluster %s".formatted(policyName, clusterRef));
        }
        state.getPolicies().remove(policy.get());
        save();
        return postAction(policy.get().getClusterId(), "SUCCESS", "Policy %s deleted".formatted(policyName), policy.get().getPolicyId(), null);
    }

    /**
     * Reads every policy after moving each one on by one step.
     */
    public synchronized ApiResponse listPolicies() {
        long now = System.currentTimeMillis();
        state.getPolicies().forEach(policy -> advance(policy, now));
        save();
        List<Map<String, Object>> policies = state.getPolicies().stream().map(this::policyView).toList();
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("unreachableBeacon", List.of());
        response.put("errorPolicies", List.of());
        response.put("policies", policies);
        return ApiResponse.ok(response);
    }

    /**
     * Checks a policy of the given type between the source cluster and the target cluster. For an
     * OZONE test this makes sure that the target's cluster manager has a peer for the source's
     * cluster manager: an existing peer with the source URL is used, else one is created there.
     */
    public synchronized ApiResponse testPolicy(String clusterRef, JsonNode request) {
        Optional<RegisteredCluster> target = cluster(clusterRef);
        if (target.isEmpty()) {
            return ApiResponse.error(404, "No matching entity found for cluster " + clusterRef);
        }
        String sourceName = text(request, "sourceCluster");
        Optional<RegisteredCluster> source = sourceName == null ? Optional.empty() : cluster(sourceName);
        if (source.isEmpty()) {
            return ApiResponse.error(400, "Source cluster '%s' is not registered".formatted(sourceName));
        }
        if (!"OZONE".equals(text(request, "type"))) {
            return postAction(target.get().getId(), "SUCCESS", "Policy %s can run from %s to %s"
                    .formatted(text(request, "policyName"), source.get().getName(), target.get().getName()), null, null);
        }
        ClusterManagerConnection targetCm = connection(target.get());
        try {
            Optional<String> peer = StreamSupport.stream(targetCm.get("cm/peers").path("items").spliterator(), false)
                    .filter(p -> source.get().getClusterManagerUrl().equals(p.path("url").asText()))
                    .map(p -> p.path("name").asText())
                    .findFirst();
            if (peer.isPresent()) {
                return postAction(target.get().getId(), "SUCCESS", "Peer %s of %s already exists on %s"
                        .formatted(peer.get(), source.get().getName(), target.get().getName()), null, null);
            }
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("name", source.get().getName().replace("$", "-").replace(" ", "_"));
            created.put("url", source.get().getClusterManagerUrl());
            created.put("username", source.get().getUser());
            created.put("password", source.get().getPassword());
            created.put("type", "REPLICATION");
            targetCm.post("cm/peers", Map.of("items", List.of(created)));
            return postAction(target.get().getId(), "SUCCESS", "Peer %s of %s created on %s"
                    .formatted(created.get("name"), source.get().getName(), target.get().getName()), null, null);
        } catch (ClusterManagerException e) {
            return ApiResponse.error(502, "Cannot set up the peer of %s on %s: %s"
                    .formatted(source.get().getName(), target.get().getName(), e.getMessage()));
        }
    }

    /**
     * A cluster-manager command of the cluster, read from its cluster manager, as a job.
     */
    public ApiResponse clusterJob(String clusterRef, String commandId) {
        Optional<RegisteredCluster> cluster = cluster(clusterRef);
        if (cluster.isEmpty()) {
            return ApiResponse.error(404, "No matching entity found for cluster " + clusterRef);
        }
        if (commandId == null || !commandId.matches("\\d+")) {
            return ApiResponse.error(400, "commandId must be a number");
        }
        try {
            return ApiResponse.ok(jobOf(connection(cluster.get()).get("commands/" + commandId)));
        } catch (ClusterManagerException e) {
            return ApiResponse.error(e.getStatus() == 404 ? 404 : 502, e.getMessage());
        }
    }

    private Map<String, Object> jobOf(JsonNode command) {
        Map<String, Object> job = commandView(command);
        job.put("steps", List.of());
        List<Map<String, Object>> children = new ArrayList<>();
        command.path("children").path("items").forEach(child -> children.add(commandView(child)));
        job.put("children", children);
        return job;
    }

    private static Map<String, Object> commandView(JsonNode command) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", command.path("id").asText());
        view.put("name", text(command, "name"));
        view.put("status", commandState(command));
        view.put("startTime", text(command, "startTime"));
        view.put("endTime", text(command, "endTime"));
        view.put("resultMessage", text(command, "resultMessage"));
        return view;
    }

    private static String commandState(JsonNode command) {
        if (command.path("active").asBoolean(false)) {
            return "RUNNING";
        }
        return command.path("success").asBoolean(false) ? "SUCCEEDED" : "FAILED";
    }

    private void advance(Policy policy, long now) {
        Job last = policy.getJobs().isEmpty() ? null : policy.getJobs().get(policy.getJobs().size() - 1);
        switch (policy.getStatus()) {
            case "SUBMITTED" -> {
                policy.setStatus("RUNNING");
                startJob(policy, now);
            }
            case "RUNNING" -> {
                if (last != null && "RUNNING".equals(last.getStatus())) {
                    finishJob(policy, last, now);
                    if (policy.getFrequency() <= 0) {
                        policy.setStatus(last.getStatus());
                        policy.setNextRun(null);
                    } else {
                        policy.setNextRun(last.getStartTime() + policy.getFrequency() * 1000);
                    }
                } else if (policy.getNextRun() != null && now >= policy.getNextRun()) {
                    startJob(policy, now);
                }
            }
            default -> {
                // SUCCEEDED and FAILED policies stay as they are.
            }
        }
    }

    private void startJob(Policy policy, long now) {
        Job job = new Job();
        job.setId("%s-job-%d".formatted(policy.getPolicyId(), policy.getJobs().size() + 1));
        job.setPolicyId(policy.getPolicyId());
        job.setStatus("RUNNING");
        job.setStartTime(now);
        job.setTotalSteps(2);
        job.setCompletedSteps(0);
        job.setTrackingInfo("Replicating %s from %s to %s".formatted(policy.getSourceDataset(), policy.getSourceCluster(), policy.getTargetDataset()));
        policy.getJobs().add(job);
        policy.setNextRun(null);
    }

    private void finishJob(Policy policy, Job job, long now) {
        String problem = jobProblem(policy);
        job.setEndTime(now);
        job.setStatus(problem == null ? "SUCCEEDED" : "FAILED");
        job.setCompletedSteps(problem == null ? job.getTotalSteps() : 1);
        job.setMessage(problem == null ? "Replicated %s from %s to %s".formatted(policy.getSourceDataset(),
                policy.getSourceCluster(), policy.getTargetDataset()) : problem);
    }

    /**
     * Why the policy's job can't replicate, or null when it can.
     */
    private String jobProblem(Policy policy) {
        Optional<RegisteredCluster> source = cluster(policy.getSourceCluster());
        if (source.isEmpty()) {
            return "Source cluster %s is no longer registered".formatted(policy.getSourceCluster());
        }
        String serviceType = Map.of("FS", "HDFS", "HIVE", "HIVE", "HBASE", "HBASE").get(policy.getType());
        try {
            JsonNode services = connection(source.get())
                    .get("clusters/" + ClusterManagerConnection.segment(source.get().getClusterName()) + "/services").path("items");
            if (StreamSupport.stream(services.spliterator(), false).noneMatch(s -> serviceType.equals(s.path("type").asText()))) {
                return "Cluster %s has no %s service".formatted(policy.getSourceCluster(), serviceType);
            }
        } catch (ClusterManagerException e) {
            return e.getMessage();
        }
        String target = Objects.toString(policy.getTargetDataset(), "");
        if (target.matches("^(s3a|abfss?|gs)://.*") && policy.getCloudCred() == null) {
            return "The cloud target %s needs a cloud credential".formatted(target);
        }
        if (policy.getCloudCred() != null && state.getCredentials().stream().noneMatch(c -> policy.getCloudCred().equals(c.getName()))) {
            return "Cloud credential %s no longer exists".formatted(policy.getCloudCred());
        }
        return null;
    }

    private Map<String, Object> policyView(Policy policy) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("policyId", policy.getPolicyId());
        view.put("name", policy.getName());
        view.put("description", policy.getDescription());
        view.put("type", policy.getType());
        view.put("executionType", policy.getFrequency() > 0 ? "SCHEDULED" : "ONE_TIME");
        view.put("status", policy.getStatus());
        view.put("sourceDataset", policy.getSourceDataset());
        view.put("targetDataset", policy.getTargetDataset());
        view.put("frequency", policy.getFrequency());
        view.put("creationTime", instant(policy.getCreationTime()));
        view.put("startTime", instant(policy.getStartTime()));
        view.put("sourceCluster", policy.getSourceCluster());
        view.put("targetCluster", policy.getTargetCluster());
        view.put("jobs", policy.getJobs().stream().map(job -> {
            Map<String, Object> jobView = new LinkedHashMap<>();
            jobView.put("id", job.getId());
            jobView.put("policyId", job.getPolicyId());
            jobView.put("status", job.getStatus());
            jobView.put("startTime", instant(job.getStartTime()));
            jobView.put("endTime", instant(job.getEndTime()));
            jobView.put("trackingInfo", job.getTrackingInfo());
            jobView.put("message", job.getMessage());
            jobView.put("totalSteps", job.getTotalSteps());
            jobView.put("completedSteps", job.getCompletedSteps());
            return jobView;
        }).toList());
        view.put("nextRun", instant(policy.getNextRun()));
        return view;
    }

    private Optional<Policy> policy(String clusterId, String name) {
        return state.getPolicies().stream()
                .filter(p -> clusterId.equals(p.getClusterId()) && name.equals(p.getName()))
                .findFirst();
    }

    /**
     * The dataset as the policy list shows it: the HDFS path, or "db.tables" pairs for Hive.
     */
    private static String sourceDataset(String type, JsonNode dataset) {
        if ("HIVE".equals(type)) {
            List<String> tables = new ArrayList<>();
            for (JsonNode entry : dataset.path("hiveArguments").path("databasesAndTables")) {
                String database = text(entry, "database");
                if (database != null) {
                    tables.add(database + "." + Optional.ofNullable(text(entry, "tables.includeRegex")).orElse("*"));
                }
            }
            return tables.isEmpty() ? null : String.join(",", tables);
        }
        return text(dataset.path("hdfsArguments"), "path");
    }

    private static ApiResponse postAction(String clusterId, String status, String message, String requestId, Long commandId) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("message", message);
        action.put("status", status);
        action.put("requestId", requestId == null ? UUID.randomUUID().toString() : requestId);
        if (commandId != null) {
            action.put("commandId", commandId);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        if (clusterId != null) {
            response.put("clusterId", clusterId);
        }
        response.put("postActionResponse", action);
        return ApiResponse.ok(response);
    }

    /**
     * Times go out as ISO-8601 instants, which both JSON readers of the client take as a Date.
     */
    private static String instant(Long epochMillis) {
        return epochMillis == null ? null : Instant.ofEpochMilli(epochMillis).toString();
    }

    private static String normalize(String url) {
        return url == null ? "" : url.replaceAll("/+$", "");
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isMissingNode() || value.isNull() || value.asText().isBlank() ? null : value.asText();
    }

    private void save() {
        if (stateFile == null) {
            return;
        }
        try {
            mapper.writeValue(stateFile, state);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the state file " + stateFile + ": " + e.getMessage(), e);
        }
    }
}

/*
 * Runs the master's migration jobs end to end as ordered tests that share static state: plans()
 * registers the server, clusters and labels and sets serverId and financeLabelId, and every later
 * method relies on those, on the plans it left, and on the same in-memory H2 database. The
 * properties method starts the supporting servers before the context (a CmServer with a changed
 * model, an RmServer with an admin user, and an HTTP chatbot) and registers their addresses. A
 * control-plane server is started only inside cloudReplication. Agent calls go over the in-process
 * gRPC server "migration-jobs". Executions run asynchronously, so step states are polled with
 * awaitStep.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.migration.cma.master.commons.clusters.clients.PCTargetClientService;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.core.chatbot.ChatbotService;
import com.wellerix.migration.cma.master.core.transitions.type.cluster.TransitionTypeTargetClusterDefinitionRepository;
import com.wellerix.cdp.standin.ControlPlaneStandIn;
import com.wellerix.stubs.cmserver.CmServer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveOnpremClassicClusterRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;
import com.wellerix.stubs.cmserver.model.Peer;
import com.wellerix.stubs.rmserver.RmServer;
import com.wellerix.stubs.rmserver.RmState;
import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.StreamObserver;

/**
 * The migration jobs of the master as a new user runs them against a cluster-manager stand-in with
 * two clusters: plans and their sub-resources, executions, the wizard, storage layout templates,
 * instances and feature flags, server administration (TLS through the shipped cma script) and the
 * chatbot setting. Each job also gets one harmless mistake and checks the code's own error.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=migration-jobs",
                "spring.datasource.url=jdbc:h2:mem:migrationjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=migration-jobs-test"})
class MigrationJobsTest {

    // Shared by all methods and holds the model, bin/cma, the control-plane state file, the
    // generated certificate and the files the master writes under conf and data.
    @TempDir
    static Path cmaHome;

    // Started in properties and stopped in stopStandIns. Its model object is changed in place by
    // ozoneReplication, and that change stays for the later methods.
    static CmServer cmServer;
    static int cmPort;
    static RmServer rmServer;
    static int rmPort;
    static HttpServer chatbot;
    // Id of the registered cluster-manager server, set by plans() and read by every later method
    // and by planRequest. Cluster view ids are built from it: serverId 1 gives "1_Cluster_1" for
    // "Cluster 1".
    static long serverId;
    // Id of the "finance" label on Cluster 1, set in plans() and used by cloudReplication to add a
    // Hive table to it.
    static long financeLabelId;

    @LocalServerPort
    int port;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    ChatbotService chatbotService;

    @Autowired
    ServerProvider serverProvider;

    // Called directly in cloudReplication to check that the l2pc client can read a data hub's
    // platform.
    @Autowired
    PCTargetClientService pcTargetClientService;

    // Used by plans() to switch a transition type's source definition off and on around one
    // request.
    @Autowired
    TransitionTypeTargetClusterDefinitionRepository clusterDefinitions;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    // Starts every server before the context so their ports can be registered as properties; a
    // failure here stops the whole class from starting.
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // the example model, with an HDFS service on the second cluster too: a replication policy
        // needs HDFS on both sides
        ObjectNode model = (ObjectNode) new ObjectMapper().readTree(new File("../stubs/cm-server/example-model.json"));
        // findParents("type") collects every node under the first cluster's services that has a
        // type field; the first HDFS one is taken and deep-copied so that editing it leaves
        // Cluster 1's service unchanged. orElseThrow fails setup if the model has no HDFS service
        // there.
        ObjectNode hdfs = (ObjectNode) model.at("/clusters/0/services").findParents("type").stream()
                .filter(service -> "HDFS".equals(service.get("type").asText())).findFirst().orElseThrow().deepCopy();
        hdfs.remove("replications");
        // Moves each role of the copied service onto host id h4 by rewriting the hostId inside its
        // hostRef.
        hdfs.withArray("roles").forEach(role -> ((ObjectNode) role.get("hostRef")).put("hostId", "h4"));
        ((ArrayNode) model.at("/clusters/1/services")).add(hdfs);
        // The changed model is written under cmaHome and loaded back from that file, so the server
        // runs on the edited copy and not on the shipped example.
        File modelFile = Files.createDirectories(cmaHome.resolve("models")).resolve("cm-model.json").toFile();
        new ObjectMapper().writeValue(modelFile, model);
        cmServer = new CmServer(CmServer.loadModel(modelFile));
        cmPort = cmServer.start(0);
        // One admin/admin user, matching the credentials the executions test sends when it
        // registers the replication manager.
        RmState rmState = new RmState();
        RmState.User rmUser = new RmState.User();
        rmUser.setName("admin");
        rmUser.setPassword("admin");
        rmState.getUsers().add(rmUser);
        rmServer = new RmServer(rmState, null);
        rmPort = rmServer.start(0, null, null);
        // a chatbot that answers each question with its text upper-cased
        chatbot = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Echoes the request body upper-cased. The content length is sent up front with the exact
        // byte count, and close ends the exchange.
        chatbot.createContext("/query", exchange -> {
            byte[] answer = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .toUpperCase().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        chatbot.start();
        // the shipped cma script, executable (resources lose their mode when copied)
        Path bin = Files.createDirectories(cmaHome.resolve("bin"));
        // getFile needs the script to lie on the file system; REPLACE_EXISTING lets setup
        // overwrite a previous copy.
        Files.copy(new ClassPathResource("bin/cma").getFile().toPath(), bin.resolve("cma"), StandardCopyOption.REPLACE_EXISTING);
        // Only works on a POSIX file system; elsewhere setting the permissions throws.
        Files.setPosixFilePermissions(bin.resolve("cma"), PosixFilePermissions.fromString("rwxr-xr-x"));
        registry.add("cma.home", cmaHome::toString);
        registry.add("cma.bin.path", bin::toString);
        registry.add("cma.transition.path", new ClassPathResource("transitions").getFile()::getAbsolutePath);
        // The lambda reads the port when the property is resolved; the chatbot is already started
        // by then.
        registry.add("cma.chatbot.url", () -> "http://localhost:" + chatbot.getAddress().getPort());
    }

    @AfterAll
    static void stopStandIns() {
        cmServer.stop();
        rmServer.stop();
        chatbot.stop(0);
    }

    @Test
    @Order(1)
    void plans() throws Exception {
        // Registers the cluster-manager server once for the whole class; the id stored here is
        // reused by every later method.
        serverId = json(send("POST", "/api/clusters/servers", """
                {"serverUrl":"http://localhost:%d","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}
                """.formatted(cmPort))).get("id").asLong();
        for (String clusterId : List.of("Cluster 1", "Cluster 2")) {
            assertThat(send("POST", "/api/clusters", """
                    {"serverId":%d,"clusterId":"%s","sshSettings":{"sshUser":"root","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                    """.formatted(serverId, clusterId)).statusCode()).isEqualTo(200);
        }
        // two labelled folders on the source
        JsonNode folders = json(send("POST", "/api/clusters/" + serverId + "_Cluster_1/hdfs-locations/folders",
                "{\"paths\":[\"/data/finance\",\"/data/sales\"]}"));
        // Loop 0 creates "finance" and assigns the first folder (/data/finance), loop 1 creates
        // "sales" with the second, assuming the folder reply keeps the request order.
        for (int i = 0; i < 2; i++) {
            long labelId = json(send("POST", "/api/clusters/" + serverId + "_Cluster_1/labels",
                    "{\"labelName\":\"" + List.of("finance", "sales").get(i) + "\"}")).get("id").asLong();
            // Keeps the label id of the first loop only: on the second loop the old value is
            // written back.
            financeLabelId = i == 0 ? labelId : financeLabelId;
            send("PUT", "/api/clusters/" + serverId + "_Cluster_1/labels/" + labelId + "/add",
                    "{\"hdfsLocationIds\":[" + folders.get(i).get("id").asLong() + "]}");
        }

        // The default name is read before any plan exists, so it is the first number.
        assertThat(json(send("GET", "/api/plans/default-name", null)).get("defaultPlanName").asText())
                .isEqualTo("Migration Plan 1");
        // A created plan answers 201; its body is printed if not.
        HttpResponse<String> created = send("POST", "/api/plans", planRequest("Plan A"));
        assertThat(created.statusCode()).as(created.body()).isEqualTo(201);
        long planId = json(created).get("id").asLong();
        // Plan B is created without a check; later it is found as the newest plan and deleted at
        // the end of this method.
        send("POST", "/api/plans", planRequest("Plan B"));
        assertThat(json(send("GET", "/api/plans", null)).findValuesAsText("name")).contains("Plan A", "Plan B");
        JsonNode plan = json(send("GET", "/api/plans/" + planId, null));
        assertThat(plan.at("/target/runtimeVersion").asText()).isEqualTo("7.1.9");
        assertThat(json(send("PUT", "/api/plans/" + planId, "{\"name\":\"Plan A2\",\"description\":\"first\"}"))
                .get("name").asText()).isEqualTo("Plan A2");

        // the plan took the user settings of its transition definition and the selected labels
        assertThat(json(send("GET", "/api/plans/" + planId + "/settings", null)).findValuesAsText("key"))
                .contains("ansible.fork_num");
        assertThat(json(send("GET", "/api/plans/" + planId + "/labels", null)).get("content").findValuesAsText("name"))
                .contains("finance", "sales");
        HttpResponse<String> label = send("POST", "/api/plans/" + planId + "/labels", "{\"labelName\":\"wave1\"}");
        assertThat(json(label).get("planId").asLong()).isEqualTo(planId);
        // a plan label with an assignment is deleted and gone from the plan's labels
        long waveId = json(label).get("id").asLong();
        // The plan label gets an assignment before it is deleted, so the delete also covers a
        // label in use.
        send("PUT", "/api/plans/" + planId + "/labels/" + waveId + "/add", "{\"hdfsLocationIds\":[" + folders.get(0).get("id").asLong() + "]}");
        assertThat(send("DELETE", "/api/plans/" + planId + "/labels/" + waveId, null).statusCode()).isEqualTo(204);
        assertThat(json(send("GET", "/api/plans/" + planId + "/labels", null)).get("content").findValuesAsText("name"))
                .doesNotContain("wave1");
        assertThat(json(send("GET", "/api/plans/" + planId + "/structure-mapping/alerts", null))
                .get("nrOfMissingDatabaseMappings").asInt()).isZero();
        // the labelled folders mapped to folders of the target: a replication policy is made of each
        // mapping
        send("POST", "/api/clusters/" + serverId + "_Cluster_2/hdfs-locations/folders", "{\"paths\":[\"/target\"]}");
        // Two mappings into folders that don't exist yet on the target; both come back with the
        // requested target paths.
        assertThat(json(send("POST", "/api/plans/" + planId + "/structure-mapping", """
                {"newMappingRequests":[
                 {"sourcePath":"/data/finance","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/target/finance"},
                 {"sourcePath":"/data/sales","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/target/sales"}]}
                """)).findValuesAsText("targetLocationName")).containsExactlyInAnyOrder("/target/finance", "/target/sales");
        // An Ozone target without a base path is refused with 400 and the exact message below.
        HttpResponse<String> noBucket = send("POST", "/api/plans/" + planId + "/structure-mapping/auto-generate",
                "{\"mappingRequests\":[{\"sourceRoleType\":\"HDFS_DATA\",\"targetRoleType\":\"OZONE_DATA\",\"selectedLabelNames\":[\"finance\"]}]}");
        assertThat(noBucket.statusCode()).isEqualTo(400);
        assertThat(noBucket.body()).isEqualTo("Target base path must be specified for OZONE_DATA target role type.");
        assertThat(send("GET", "/api/plans/" + planId + "/workloads/airflows", null).body()).isEqualTo("[]");

        HttpResponse<String> unknown = send("GET", "/api/plans/999", null);
        assertThat(unknown.statusCode()).isEqualTo(404);
        assertThat(unknown.body()).isEqualTo("Plan with id 999 not found");
        // planRequest inserts the name verbatim, so "" sends an empty name, which is refused with
        // 400.
        assertThat(send("POST", "/api/plans", planRequest("")).statusCode()).isEqualTo(400);
        // a transition type that takes the source's cluster type only as a target refuses the plan
        TransitionTypeClusterDefinition asSource = clusterDefinitions.findById(new TransitionTypeClusterDefinitionPK(
                TransitionTypes.PRIVATE_CLOUD_BASE_MIGRATION, "CDP_PVC_BASE", "SOURCE")).orElseThrow();
        // The SOURCE definition is switched off for one request and switched back on before any
        // assertion, so a failing check doesn't leave it off for the later methods.
        asSource.setEnabled(false);
        clusterDefinitions.save(asSource);
        HttpResponse<String> notASource = send("POST", "/api/plans", planRequest("Plan C"));
        asSource.setEnabled(true);
        clusterDefinitions.save(asSource);
        assertThat(notASource.body()).contains("The cluster's version is CDP_PVC_BASE.");

        // The largest id found anywhere in the plan list is taken as Plan B's, the newest plan;
        // Plan C was refused and added none.
        long planB = json(send("GET", "/api/plans", null)).findValues("id").stream()
                .mapToLong(JsonNode::asLong).max().orElseThrow();
        // one request with an existing and a new target folder maps both
        send("POST", "/api/clusters/" + serverId + "_Cluster_2/hdfs-locations/folders", "{\"paths\":[\"/target/b1\"]}");
        // /target/b1 was created just above and /target/b2 was not, so one request covers both an
        // existing and a new target folder.
        assertThat(json(send("POST", "/api/plans/" + planB + "/structure-mapping", """
                {"newMappingRequests":[
                 {"sourcePath":"/data/finance","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/target/b1"},
                 {"sourcePath":"/data/sales","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/target/b2"}]}
                """)).findValuesAsText("targetLocationName")).containsExactlyInAnyOrder("/target/b1", "/target/b2");
        // Delete answers 200, and the plan is then gone with 404; later methods only see Plan A2
        // and the plans they create.
        assertThat(send("DELETE", "/api/plans/" + planB, null).statusCode()).isEqualTo(200);
        assertThat(send("GET", "/api/plans/" + planB, null).statusCode()).isEqualTo(404);
    }

    @Test
    @Order(2)
    void cloudReplication() throws Exception {
        // a data hub of the control-plane stand-in as the target, the source cluster registered to
        // the control plane's replication manager in data center dc1
        Path state = cmaHome.resolve("cp-state.json");
        // The control-plane server reads this file when it starts. Its classic cluster "Cluster 1"
        // in data center dc1 matches the source cluster and the classic.cluster.datacenter setting
        // sent to the execution below.
        Files.writeString(state, """
                {"environments":[{"environmentName":"env1","crn":"crn:env1","cloudPlatform":"AWS"}],
                 "datahubs":[{"clusterName":"hub1","crn":"crn:hub1","environmentName":"env1","status":"AVAILABLE",
                   "cloudPlatform":"AWS","runtimeVersion":"7.2.18","endpoints":[{"serviceName":"NAMENODE","serviceType":"HDFS"},
                   {"serviceName":"HIVESERVER2","serviceType":"HIVE"}]}],
                 "classicClusters":[{"name":"Cluster 1","crn":"crn:classic:cluster-1","datacenter":"dc1","address":"127.0.0.1","services":["HDFS"]}]}
                """);
        // a scanned Hive table of the source in the label too: its policy fails, the source's classic cluster has no Hive
        long scanId = json(send("POST", "/api/commands/start",
                "{\"clusterViewId\":\"%d_Cluster_1\",\"commandTypeId\":\"HDFS_DATA_SCAN_WITH_JAVA\"}".formatted(serverId))).get("executionId").asLong();
        // Uploaded without the command output check of MasterRestTest.upload; only the gRPC result
        // must be null.
        assertThat(MasterRestTest.uploadScanReport("migration-jobs", scanId, "HIVE_TABLE", "hive.zip", Map.of("hive_ms.csv",
                "DB_NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION\n"
                        + "sales,orders,EXTERNAL_TABLE,false,,,hdfs://ns1/warehouse/sales.db,hdfs://ns1/ext/orders\n"))).isNull();
        // Takes the first Hive table of the source's paged list, which is the one just uploaded.
        long tableId = json(send("GET", "/api/clusters/" + serverId + "_Cluster_1/hive-tables", null)).at("/content/0/id").asLong();
        send("PUT", "/api/clusters/" + serverId + "_Cluster_1/labels/" + financeLabelId + "/add", "{\"hiveTableIds\":[" + tableId + "]}");
        // Started with port 0 and stopped in finally, so a failed assertion still frees its port.
        ControlPlaneStandIn controlPlane = new ControlPlaneStandIn(0, state, Map.of());
        controlPlane.start();
        try {
            // Registered with the CDP_PC type; the cluster added to it must come back typed
            // CDP_PC.
            long cpServerId = json(send("POST", "/api/clusters/servers", """
                    {"serverUrl":"http://localhost:%d","username":"key1","password":"secret","sourceTypeClassId":"CDP_PC"}
                    """.formatted(controlPlane.getPort()))).get("id").asLong();
            assertThat(json(send("POST", "/api/clusters", """
                    {"serverId":%d,"clusterId":"hub1","sshSettings":{"sshUser":"cloudbreak","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                    """.formatted(cpServerId))).get("typeId").asText()).isEqualTo("CDP_PC");
            // the l2pc plugin's client asks the control plane for the data hub's platform
            assertThat(pcTargetClientService.getClusterPlatform(serverProvider.getServer(cpServerId), "hub1")).isEqualTo("AWS");
            long planId = json(send("POST", "/api/plans", """
                    {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"hub1",
                     "transitionTypeId":"PUBLIC_CLOUD_DATA_MIGRATION","name":"Cloud plan","additionalRequestProperties":{"selectedLabels":"finance"}}
                    """.formatted(serverId, cpServerId))).get("id").asLong();
            send("POST", "/api/clusters/" + cpServerId + "_hub1/hdfs-locations/folders", "{\"paths\":[\"/cloud\"]}");
            send("POST", "/api/plans/" + planId + "/structure-mapping", """
                    {"newMappingRequests":[{"sourcePath":"/data/finance","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/cloud/finance"}]}
                    """);
            // One RM policy request for the finance label, which now holds both the folder and the
            // Hive table.
            long executionId = json(send("POST", "/api/executions", executionRequest(planId, "Cloud run", "finance"))).get("id").asLong();
            send("PUT", "/api/executions/" + executionId + "/settings", """
                    {"settings":[{"key":"classic.cluster.datacenter","value":"dc1"},{"key":"target_aws_s3_credential_name","value":"s3"},
                     {"key":"target_aws_s3_bucket_access_key","value":"AK"},{"key":"target_aws_s3_bucket_secret_key","value":"SK"}]}
                    """);
            // Starts the run asynchronously; the awaitStep calls below poll its steps by index.
            send("POST", "/api/executions/" + executionId + "/actions", "{\"action\":\"START\"}");
            // each submit step writes its policies' definition file before and marks them SUBMITTED after; the policies
            // and the target's S3 credential are created on the control plane; the status job polls them, the Hive
            // one fails, so the wait step fails and its failed post action marks the policy the target reports FAILED
            assertThat(awaitStep(executionId, 0, "COMPLETED").get("outputLog").asText()).contains("Create target cloud credential", "Submit policy:");
            assertThat(awaitStep(executionId, 1, "COMPLETED").get("outputLog").asText()).contains("Submit policy:");
            // Exactly one credential was created, named by the target_aws_s3_credential_name
            // setting.
            assertThat(controlPlane.getState().get("credentials").findValuesAsText("name")).containsExactly("s3");
            // The definition file of the Hive policies is written under
            // cmaHome/data/transitions/<executionId>/rm-policies.
            assertThat(cmaHome.resolve("data/transitions/" + executionId + "/rm-policies/hive-policies.json")).exists();
            // The failed wait step's whole JSON, output and errors together, must report both
            // policies: the Hive one failed, the HDFS one completed.
            assertThat(awaitStep(executionId, 2, "FAILED").toString())
                    .contains("policy status is FAILED", "The source cluster has no HIVE service.", "policy status is COMPLETED");
            assertThat(json(send("GET", "/api/plugins/l2pc/transitions/" + executionId + "/policies", null)).findValuesAsText("rmPolicyState"))
                    .containsExactlyInAnyOrder("COMPLETED", "FAILED");
        } finally {
            controlPlane.stop();
        }
    }

    @Test
    @Order(3)
    void executions() throws Exception {
        // Uses the first plan the list returns; Plan B is deleted by now.
        long planId = json(send("GET", "/api/plans", null)).get(0).get("id").asLong();
        // The replace puts a description in front of planId: {"planId" becomes
        // {"description":"nightly","planId".
        HttpResponse<String> first = send("POST", "/api/executions",
                executionRequest(planId, "Run 1", "finance").replace("{\"planId\"", "{\"description\":\"nightly\",\"planId\""));
        assertThat(first.statusCode()).as(first.body()).isEqualTo(201);
        long executionId = json(first).get("id").asLong();
        assertThat(json(send("GET", "/api/executions/" + executionId, null)).get("description").asText()).isEqualTo("nightly");
        // The second run selects "sales" and is later started, stopped and deleted.
        long runTwo = json(send("POST", "/api/executions", executionRequest(planId, "Run 2", "sales"))).get("id").asLong();
        assertThat(json(send("GET", "/api/executions", null)).findValuesAsText("name")).contains("Run 1", "Run 2");
        // the creation events of the source are told apart by their ids
        assertThat(json(send("GET", "/api/executions/creation-events?serverId=" + serverId + "&clusterId=Cluster%201", null))
                .findValuesAsText("id")).isNotEmpty().doesNotContain("null").doesNotHaveDuplicates();
        assertThat(json(send("PUT", "/api/executions/" + executionId, "{\"name\":\"Run 1b\"}")).get("name").asText())
                .isEqualTo("Run 1b");

        // the steps, vars and settings come from the pvc plugin's definitions
        assertThat(json(send("GET", "/api/executions/" + executionId + "/steps", null)).findValuesAsText("name"))
                .contains("Create replication policies");
        // a step of Run 1 is not found under Run 2's path
        long stepOfRunOne = json(send("GET", "/api/executions/" + executionId + "/steps", null)).get(0).get("id").asLong();
        // The step id is Run 1's, so addressing it under Run 2's path gives 404 and leaves the
        // step unchanged.
        assertThat(send("PUT", "/api/executions/" + runTwo + "/steps/" + stepOfRunOne, "{\"extraAnsibleTags\":\"extra\"}").statusCode())
                .isEqualTo(404);
        assertThat(json(send("GET", "/api/executions/" + executionId + "/vars", null)).findValuesAsText("name"))
                .contains("hdfs_target_base_path");
        assertThat(json(send("GET", "/api/executions/" + executionId + "/settings", null)).findValuesAsText("key"))
                .contains("ansible.fork_num");
        // Only the label named in the execution request is attached, although the plan has both.
        assertThat(json(send("GET", "/api/executions/" + executionId + "/labels", null)).get("content")
                .findValuesAsText("name")).containsExactly("finance");
        assertThat(json(send("GET", "/api/executions/" + executionId + "/state", null)).get("executionId").asLong())
                .isEqualTo(executionId);

        // started, the steps run their commands one after another through the Quartz
        // CommandExecutorJob: the first one runs the plugin's playbook with ansible-playbook on this
        // host, the next one submits the replication policies: no replication manager is
        // registered, so it fails with the command's own message
        assertThat(send("POST", "/api/executions/" + executionId + "/actions", "{\"action\":\"START\"}").statusCode())
                .isEqualTo(200);
        // Polls until the second step fails; the first step's state is read afterwards from the
        // same state endpoint.
        JsonNode secondStep = awaitStep(executionId, 1, "FAILED");
        JsonNode firstStep = json(send("GET", "/api/executions/" + executionId + "/state", null)).get("transitionStepStates").get(0);
        assertThat(firstStep.get("state").asText()).isEqualTo("COMPLETED");
        assertThat(firstStep.get("outputLog").asText()).contains("The master host localhost is ready", "ok=2", "failed=0");
        assertThat(secondStep.get("outputLog").asText()).contains("Cannot locate ReplicationManager on the source or target cluster");

        // the replication manager registered (its app credential on the master, the two clusters
        // registered to it as the agent does, which reports their crn to the master), the step
        // restarted submits the policy of the label to it, the next step polls its status until
        // the replication ends, and the manual step is completed by the user
        send("POST", "/api/clusters/register-to-replication-manager",
                "{\"appUrl\":\"http://localhost:%d\",\"username\":\"admin\",\"password\":\"admin\"}".formatted(rmPort));
        assertThat(json(send("GET", "/api/clusters/register-to-replication-manager", null)).findValuesAsText("name"))
                .contains("http://localhost:" + rmPort);
        // Registers both clusters directly on the RmServer, then serializes the reply body and
        // reads it back as a JsonNode to pick out each cluster's crn.
        JsonNode registered = objectMapper.readTree(objectMapper.writeValueAsString(rmServer.getReplicationManager().registerClusters(
                objectMapper.readTree("{\"cmUrl\":\"http://localhost:%d\",\"user\":\"admin\",\"password\":\"admin\",\"clusterNames\":[\"Cluster 1\",\"Cluster 2\"]}"
                        .formatted(cmPort))).body()));
        ManagedChannel channel = InProcessChannelBuilder.forName("migration-jobs").directExecutor().build();
        try {
            // registeredClusters entry i is taken as "Cluster i+1", following the order of
            // clusterNames in the request.
            for (int i = 0; i < 2; i++) {
                ManagedClusterServiceGrpc.newBlockingStub(channel).saveOnpremClassicCluster(SaveOnpremClassicClusterRequest.newBuilder()
                        .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster " + (i + 1)))
                        .setCrn(registered.at("/registeredClusters/" + i + "/crn").asText()).build());
            }
        } finally {
            channel.shutdownNow();
        }
        // RESTART resumes the run from the failed step now that the replication manager and the
        // cluster crns are known.
        assertThat(send("POST", "/api/executions/" + executionId + "/actions", "{\"action\":\"RESTART\"}").statusCode())
                .isEqualTo(200);
        JsonNode statusStep = awaitStep(executionId, 2, "COMPLETED");
        assertThat(json(send("GET", "/api/executions/" + executionId + "/state", null)).get("transitionStepStates").get(1)
                .get("outputLog").asText()).contains("Submit policy:");
        assertThat(statusStep.get("outputLog").asText()).contains("policy status is COMPLETED", "Replication policy status check complete");
        // One policy on the RmServer: the finance label's. The cloud run's policies went to the
        // control plane.
        assertThat(rmServer.getReplicationManager().getState().getPolicies()).hasSize(1);
        // The highest step id is taken as the manual step, the last of the run.
        long manualStep = json(send("GET", "/api/executions/" + executionId + "/steps", null)).findValues("id").stream()
                .mapToLong(JsonNode::asLong).max().orElseThrow();
        // the run stops at the manual step, which waits for the user's COMPLETE
        Thread.sleep(2000);
        // READY_TO_GO means the run is waiting at the manual step; the fixed two-second pause is
        // what lets the run get there.
        assertThat(json(send("GET", "/api/executions/" + executionId + "/steps", null)).findParents("id").stream()
                .filter(step -> step.get("id").asLong() == manualStep).findFirst().orElseThrow().get("state").asText())
                .isEqualTo("READY_TO_GO");
        assertThat(send("POST", "/api/executions/" + executionId + "/actions",
                "{\"action\":\"COMPLETE\",\"transitionStepId\":" + manualStep + "}").statusCode()).isEqualTo(200);
        // After COMPLETE every step of the run, the manual one included, is COMPLETED.
        assertThat(json(send("GET", "/api/executions/" + executionId + "/state", null)).get("transitionStepStates"))
                .allSatisfy(step -> assertThat(step.get("state").asText()).isEqualTo("COMPLETED"));

        // the other execution stopped while its playbook runs: the process is killed, the step fails
        long secondExecution = json(send("GET", "/api/executions", null)).findParents("name").stream()
                .filter(execution -> "Run 2".equals(execution.get("name").asText())).findFirst().orElseThrow().get("id").asLong();
        // START and STOP go out back to back, so the stop arrives while the first step's playbook
        // is still running.
        send("POST", "/api/executions/" + secondExecution + "/actions", "{\"action\":\"START\"}");
        assertThat(send("POST", "/api/executions/" + secondExecution + "/actions", "{\"action\":\"STOP\"}").statusCode())
                .isEqualTo(200);
        // No PLAY RECAP in the output means the playbook was killed before it finished.
        assertThat(awaitStep(secondExecution, 0, "FAILED").get("outputLog").asText()).doesNotContain("PLAY RECAP");
        assertThat(send("DELETE", "/api/executions/" + secondExecution, null).statusCode()).isEqualTo(200);
        assertThat(json(send("GET", "/api/executions", null)).findValuesAsText("name")).doesNotContain("Run 2");

        // the l2pc plugin's resources refuse a transition of another plugin
        HttpResponse<String> otherPlugin = send("GET", "/api/plugins/l2pc/transitions/" + executionId + "/policies", null);
        // executionId belongs to the pvc plugin's transition, so the l2pc resource answers 403.
        assertThat(otherPlugin.statusCode()).isEqualTo(403);
        assertThat(otherPlugin.body()).isEqualTo("Can not access, current plugin is not l2pc");

        // Plan 999 doesn't exist, so creation gives 404.
        HttpResponse<String> unknownPlan = send("POST", "/api/executions", executionRequest(999, "Run X", "finance"));
        assertThat(unknownPlan.statusCode()).isEqualTo(404);
        // Without createRMPolicies in additionalRequestProperties the request is refused with 400
        // and this message.
        HttpResponse<String> noPolicies = send("POST", "/api/executions", "{\"planId\":" + planId + ",\"name\":\"Run Y\"}");
        assertThat(noPolicies.statusCode()).isEqualTo(400);
        assertThat(noPolicies.body()).isEqualTo("RM policy details must be provided!");
    }

    @Test
    @Order(4)
    void ozoneReplication() throws Exception {
        // the target's Ozone volume (with its Ozone Manager's service id) and bucket as its agent's Ozone scan saves them
        ManagedClusterId target = ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster 2").build();
        ManagedChannel channel = InProcessChannelBuilder.forName("migration-jobs").directExecutor().build();
        try {
            // Reuses the base class's StreamResult to wait for each client-streaming call.
            MasterRestTest.StreamResult<SaveVolumeNamespacesResponse> volumes = new MasterRestTest.StreamResult<>();
            StreamObserver<SaveVolumeNamespacesRequest> volume = OzoneLocationServiceGrpc.newStub(channel).saveVolumeNamespaces(volumes);
            volume.onNext(SaveVolumeNamespacesRequest.newBuilder().setManagedClusterId(target).addVolumeNamespaceInfos(
                    VolumeNamespaceInfo.newBuilder().setManagedClusterId(target).setName("vol1").setServiceId("ozone1")).build());
            volume.onCompleted();
            assertThat(volumes.await()).isNull();
            // The first volume of Cluster 2's list is the vol1 just saved; its id links the bucket
            // to it.
            long volumeId = json(send("GET", "/api/clusters/" + serverId + "_Cluster_2/ozone-locations/volumes", null)).at("/content/0/id").asLong();
            MasterRestTest.StreamResult<SaveBucketNamespacesResponse> buckets = new MasterRestTest.StreamResult<>();
            StreamObserver<SaveBucketNamespacesRequest> bucket = OzoneLocationServiceGrpc.newStub(channel).saveBucketNamespaces(buckets);
            bucket.onNext(SaveBucketNamespacesRequest.newBuilder().setVolumeNamespaceId(volumeId).addBucketNamespaceInfos(
                    BucketNamespaceInfo.newBuilder().setName("bucket1").setVolumeNamespaceId(volumeId).setVolumeName("vol1")).build());
            bucket.onCompleted();
            assertThat(buckets.await()).isNull();
        } finally {
            channel.shutdownNow();
        }
        // a plan mapping the source's folder to a new folder of the bucket, on a cluster manager of API v58
        long planId = json(send("POST", "/api/plans", planRequest("Ozone plan"))).get("id").asLong();
        json(send("POST", "/api/plans/" + planId + "/structure-mapping", """
                {"newMappingRequests":[{"sourcePath":"/data/finance","sourceRoleType":"HDFS_DATA","targetRoleType":"OZONE_DATA","targetPath":"/vol1/bucket1/finance"}]}
                """));
        // Changes the shared model in place after the plan exists and before the execution is
        // created; later methods keep v58.
        cmServer.getModel().setApiVersion("v58");
        long executionId = json(send("POST", "/api/executions", executionRequest(planId, "Ozone run", "finance"))).get("id").asLong();
        send("POST", "/api/executions/" + executionId + "/actions", "{\"action\":\"START\"}");
        // the policy step creates the source's peer on the target's cluster manager and starts the copy there; after
        // the wait step the replication snapshots are rotated
        assertThat(awaitStep(executionId, 1, "COMPLETED").get("outputLog").asText()).contains("It is a replication to Ozone.", "Pump files to target");
        // Both clusters live on the same CmServer, so the source's peer created on the target
        // carries that server's own address.
        assertThat(cmServer.getModel().getPeers()).extracting(Peer::getUrl).contains("http://localhost:" + cmPort);
        assertThat(awaitStep(executionId, 3, "COMPLETED").get("outputLog").asText()).contains("Start rotate snapshots");
    }

    @Test
    @Order(5)
    void wizard() throws Exception {
        assertThat(json(send("GET", "/api/wizard/source-cluster-definitions", null)).findValuesAsText("type"))
                .contains("CDP_PVC_BASE", "CDH6");
        assertThat(json(send("GET", "/api/wizard/target-cluster-definitions", null)).findValuesAsText("type"))
                .contains("CDP_PVC_BASE");
        String transitionTypes = "/api/wizard/transition-types?serverId=" + serverId + "&clusterId=Cluster%201";
        // For a CDP_PVC_BASE target, only one transition type fits the source cluster.
        assertThat(json(send("GET", transitionTypes + "&targetType=CDP_PVC_BASE", null)).findValuesAsText("id"))
                .containsExactly("PRIVATE_CLOUD_BASE_MIGRATION");
        // without a target type every transition type of the source's cluster type is offered
        assertThat(json(send("GET", transitionTypes, null)).findValuesAsText("id"))
                .containsExactlyInAnyOrder("PRIVATE_CLOUD_BASE_MIGRATION", "PUBLIC_CLOUD_DATA_MIGRATION");
        // Without serverId and clusterId the endpoint answers 500 with this plain text message.
        HttpResponse<String> noCluster = send("GET", "/api/wizard/transition-types", null);
        assertThat(noCluster.statusCode()).isEqualTo(500);
        assertThat(noCluster.body()).isEqualTo("Transition target type is not selected!");
    }

    @Test
    @Order(6)
    void storageLayoutTemplates() throws Exception {
        // Counts the shipped O3FS templates, so the list check below expects exactly one more
        // while the new template exists.
        int shipped = json(send("GET", "/api/storage-layout-templates?storageProtocolType=O3FS", null)).size();
        assertThat(shipped).isPositive();
        HttpResponse<String> created = send("POST", "/api/storage-layout-templates",
                "{\"name\":\"Mine\",\"storageProtocolType\":\"O3FS\",\"template\":\"volumes:\\n  - name: v1\\n\"}");
        assertThat(created.statusCode()).as(created.body()).isEqualTo(201);
        long id = json(created).get("id").asLong();
        // createdBy is the basic auth user of the request, which send always sets to admin.
        assertThat(json(created).get("createdBy").asText()).isEqualTo("admin");
        assertThat(json(send("PUT", "/api/storage-layout-templates/" + id,
                "{\"name\":\"Mine 2\",\"storageProtocolType\":\"O3FS\",\"template\":\"volumes: []\\n\"}")).get("name").asText())
                .isEqualTo("Mine 2");
        assertThat(json(send("GET", "/api/storage-layout-templates?storageProtocolType=O3FS", null))).hasSize(shipped + 1);
        // Any status from 200 to 204 is accepted for the delete; the GET after it must give 404.
        assertThat(send("DELETE", "/api/storage-layout-templates/" + id, null).statusCode()).isBetween(200, 204);
        assertThat(send("GET", "/api/storage-layout-templates/" + id, null).statusCode()).isEqualTo(404);
        assertThat(send("POST", "/api/storage-layout-templates",
                "{\"name\":\"\",\"storageProtocolType\":\"O3FS\",\"template\":\"x\"}").body()).contains("Name is required");
    }

    @Test
    @Order(7)
    void instancesAndFeatureFlags() throws Exception {
        JsonNode instances = json(send("GET", "/api/instances", null));
        // A lone master instance, which manages no server, so the managed-server call below is
        // refused.
        assertThat(instances.findValuesAsText("instanceType")).containsExactly("MASTER");
        HttpResponse<String> managed = send("POST", "/api/instances/managed-server",
                "{\"serverUrl\":\"http://localhost:1\",\"username\":\"u\",\"password\":\"p\"}");
        assertThat(managed.statusCode()).isEqualTo(400);
        assertThat(managed.body()).isEqualTo("The master instance does not manage any server!");

        String key = "cma.hive-sql-migration-enabled";
        long planId = json(send("GET", "/api/plans", null)).get(0).get("id").asLong();
        // Only the body is compared; with the flag off the workload endpoint answers with this
        // text.
        assertThat(send("GET", "/api/plans/" + planId + "/workloads/hive-sqls", null).body())
                .isEqualTo("Hive SQL migration feature is disabled.");
        // The PUT overrides the flag at runtime: the effective value becomes true and overridden
        // is set, and the same endpoint then answers 200.
        JsonNode flag = json(send("PUT", "/api/feature-flags/" + key, "{\"value\":\"true\"}"));
        assertThat(flag.get("effectiveValue").asText()).isEqualTo("true");
        assertThat(flag.get("overridden").asBoolean()).isTrue();
        assertThat(send("GET", "/api/plans/" + planId + "/workloads/hive-sqls", null).statusCode()).isEqualTo(200);
        // DELETE removes the override only; the flag itself is still listed afterwards.
        send("DELETE", "/api/feature-flags/" + key, null);
        assertThat(json(send("GET", "/api/feature-flags", null)).toString()).contains("\"key\":\"" + key + "\"");
        // A key that isn't a known flag gives 404.
        assertThat(send("PUT", "/api/feature-flags/cma.no-such-flag", "{\"value\":\"true\"}").statusCode()).isEqualTo(404);
    }

    // Needs the openssl command on the PATH and a POSIX shell for the cma script; SSL starts off.
    @Test
    @Order(8)
    void serverAdministration() throws Exception {
        assertThat(json(send("GET", "/api/server/settings/visibility", null)).get("sslSetting").asBoolean()).isFalse();
        assertThat(json(send("GET", "/api/server/ssl", null)).get("enabled").asBoolean()).isFalse();
        // With SSL off there is no gRPC certificate, so the answer is 204.
        assertThat(send("GET", "/api/grpc/certificate", null).statusCode()).isEqualTo(204);

        // the cma script checks the files it is given
        HttpResponse<String> missing = send("POST", "/api/server/ssl",
                "{\"enabled\":true,\"certPem\":\"/no/such/cert.pem\",\"keyPem\":\"/no/such/key.pem\",\"keyPassword\":\"x\"}");
        // The cma script checks the certificate path first, and its error comes back as 500 with
        // the script's message.
        assertThat(missing.statusCode()).isEqualTo(500);
        assertThat(missing.body()).contains("Certificate file not found: /no/such/cert.pem");

        Path cert = cmaHome.resolve("cert.pem");
        Path key = cmaHome.resolve("key.pem");
        // Self-signed certificate for localhost, valid one day, with an unencrypted key, written
        // into cmaHome.
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1",
                "-subj", "/CN=localhost", "-keyout", key.toString(), "-out", cert.toString()).redirectErrorStream(true).start();
        // If waitFor times out it returns false and the && skips exitValue, which would throw on a
        // process still running.
        assertThat(openssl.waitFor(60, TimeUnit.SECONDS) && openssl.exitValue() == 0).isTrue();
        JsonNode enabled = json(send("POST", "/api/server/ssl",
                "{\"enabled\":true,\"certPem\":\"" + cert + "\",\"keyPem\":\"" + key + "\",\"keyPassword\":\"secret\"}"));
        assertThat(enabled.get("enabled").asBoolean()).isTrue();
        // Enabling writes conf/cma-ssl.yml, which points at a copy of the certificate under
        // conf/ssl and not at the file given.
        assertThat(Files.readString(cmaHome.resolve("conf/cma-ssl.yml"))).contains("include: ssl")
                .contains("certificate: file:" + cmaHome.resolve("conf/ssl/cma-cert.pem"));
        assertThat(json(send("POST", "/api/server/ssl", "{\"enabled\":false}")).get("enabled").asBoolean()).isFalse();
        // Disabling removes the generated file again.
        assertThat(cmaHome.resolve("conf/cma-ssl.yml")).doesNotExist();
    }

    @Test
    @Order(9)
    void chatbotAnswersFromTheConfiguredUrl() {
        // The chatbot server upper-cases the question, so the answer must hold it in capitals,
        // which shows the configured URL was used.
        assertThat(chatbotService.askQuestion("what is hive?").getAnswer()).contains("WHAT IS HIVE?");
    }

    /** Waits until the step at the index of the execution has the state. */
    private JsonNode awaitStep(long executionId, int index, String state) throws Exception {
        JsonNode step = null;
        for (int i = 0; i < 200 && (step == null || !state.equals(step.get("state").asText())); i++) {
            Thread.sleep(200);
            step = json(send("GET", "/api/executions/" + executionId + "/state", null)).get("transitionStepStates").get(index);
        }
        assertThat(step.get("state").asText()).as(step.toString()).isEqualTo(state);
        return step;
    }

    // Source and target share serverId because both clusters live on one cluster-manager server.
    // The name is inserted unescaped, so it must not contain quotes.
    private static String planRequest(String name) {
        return """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "transitionTypeId":"PRIVATE_CLOUD_BASE_MIGRATION","name":"%s",
                 "additionalRequestProperties":{"selectedLabels":"finance,sales"}}
                """.formatted(serverId, serverId, name);
    }

    // Builds a request with one RM policy covering a single label name.
    private static String executionRequest(long planId, String name, String label) {
        return """
                {"planId":%d,"name":"%s","additionalRequestProperties":{"createRMPolicies":[{"selectedLabelNames":["%s"]}]}}
                """.formatted(planId, name, label);
    }

    private JsonNode json(HttpResponse<String> response) throws Exception {
        // Any status below 300 passes; the body is shown when it doesn't.
        assertThat(response.statusCode()).as(response.body()).isLessThan(300);
        return objectMapper.readTree(response.body());
    }

    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        return send(httpClient, port, method, path, body);
    }

    /** Sends a request as the built-in admin user. */
    static HttpResponse<String> send(HttpClient httpClient, int port, String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}

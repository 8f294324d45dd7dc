package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Empty;
import com.wellerix.migration.cma.master_agent.v1.AgentInstance;
import com.wellerix.migration.cma.master_agent.v1.Cluster;
import com.wellerix.migration.cma.master_agent.v1.ClusterDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterServer;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerDetails;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceId;
import com.wellerix.migration.cma.master_agent.v1.CmaInstanceServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandResponse;
import com.wellerix.migration.cma.master_agent.v1.CommandServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandStateServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CommandStatus;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusRequest;
import com.wellerix.migration.cma.master_agent.v1.CommandStatusResponse;
import com.wellerix.migration.cma.master_agent.v1.ManagedCluster;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveAgentInstanceRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceKerberosPrincipalService;
import com.wellerix.stubs.cmserver.CmServer;

import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.StreamObserver;

/**
 * The cluster jobs of the master as a new user runs them: a cluster-manager server (the stand-in,
 * two clusters) is registered and its clusters managed, listed and refreshed; a command is started
 * and its log read; an agent uploads a scan report over gRPC that is imported and browsed; a label
 * is assigned to a scanned table, listed and deleted; a scan is ongoing until its agent reports it
 * cancelled; the agent registering its cluster leaves the server's user; what comes at once (two
 * scan batches of a new owner, a cluster and its -cde cluster of a new server, commands to one
 * agent's stream) is all kept.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.in-process-name=cluster-jobs",
                "spring.datasource.url=jdbc:h2:mem:clusterjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=cluster-jobs-test",
                // the job that stores what the agents report runs every second
                "cma.command.status.cron-expression=* * * * * ?"})
class ClusterJobsTest extends MasterRestTest {

    // Static, so one folder serves the whole class; the first test reads the krb5.conf the master
    // wrote under it.
    @TempDir
    static Path cmaHome;

    // Set once while the properties are resolved, and read by the tenth test to reach the Netty
    // transport.
    static int grpcPort;

    // Called directly rather than through REST by the eighth test, so two transactions can be
    // interleaved.
    @Autowired
    SourceKerberosPrincipalService sourceKerberosPrincipalService;

    // Backs the TransactionTemplate that gives each of those two calls its own transaction.
    @Autowired
    PlatformTransactionManager transactionManager;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // Runs before the application context is created, which is when @DynamicPropertySource
        // methods are called.
        startCmServer(registry, cmaHome);
        // besides the in-process server, the agents' own transport, which frames each message on the wire
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 lets the operating system choose a free port. The socket is closed as the try
            // block ends, so the gRPC server can bind that same port.
            grpcPort = socket.getLocalPort();
        }
        registry.add("grpc.server.port", () -> grpcPort);
    }

    @Test
    @Order(1)
    void registersAServerAndManagesItsClusters() throws Exception {
        HttpResponse<String> server = post("/api/clusters/servers", """
                {"serverUrl":"http://localhost:%d/","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}
                """.formatted(cmPort));
        assertThat(server.statusCode()).as(server.body()).isEqualTo(201);
        // connectAgent and the seventh test address this server by the literal id 1, so they rely
        // on this being the id assigned here.
        long serverId = json(server).get("id").asLong();

        JsonNode clusters = json(get("/api/clusters/servers/" + serverId + "/clusters"));
        assertThat(clusters.findValuesAsText("clusterId")).containsExactlyInAnyOrder("Cluster 1", "Cluster 2");
        assertThat(clusters.toString()).contains("\"type\":\"HDFS\"").contains("\"type\":\"OZONE\"");

        for (String clusterId : List.of("Cluster 1", "Cluster 2")) {
            // Each cluster is managed with SSH key settings; this endpoint answers 200, not 201,
            // on success.
            HttpResponse<String> managed = post("/api/clusters", """
                    {"serverId":%d,"clusterId":"%s","sshSettings":{"sshUser":"root","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                    """.formatted(serverId, clusterId));
            assertThat(managed.statusCode()).as(managed.body()).isEqualTo(200);
        }
        assertThat(json(get("/api/clusters")).findValuesAsText("clusterId")).containsExactlyInAnyOrder("Cluster 1", "Cluster 2");
        // the Kerberized cluster's krb5.conf permits no weak encryption types
        assertThat(cmaHome.resolve("data/clusters/" + serverId + "_Cluster_1/krb5.conf")).content()
                .contains("allow_weak_crypto = false").doesNotContain("des-cbc", "arcfour");
        // With pageSize=1 the page holds one entry, while totalElements still counts both managed
        // clusters.
        JsonNode page = json(get("/api/clusters/filter?pageNumber=1&pageSize=1"));
        assertThat(page.get("content")).hasSize(1);
        assertThat(page.at("/page/totalElements").asInt()).isEqualTo(2);
        // Filtering by the type the server was registered with matches both clusters. An unknown
        // type answers an empty array, not an error.
        assertThat(json(get("/api/clusters/filterByType/CDP_PVC_BASE"))).hasSize(2);
        assertThat(json(get("/api/clusters/filterByType/NO_SUCH_TYPE"))).isEmpty();

        // on the master the refresh itself is the job of the cluster's agent: the stored cluster is answered
        HttpResponse<String> refreshed = post("/api/clusters/refresh?serverId=" + serverId + "&clusterId=Cluster%202", "");
        // %20 encodes the space in "Cluster 2"; the status read back is the one already stored for
        // that cluster.
        assertThat(json(refreshed).get("status").asText()).isEqualTo("BAD_HEALTH");
    }

    @Test
    @Order(2)
    void sendsACommandToTheClustersAgentAndKeepsItsLog() throws Exception {
        String viewId = viewId("Cluster 1");
        // Read first, so the later checks compare with this count instead of assuming that no
        // command is ongoing.
        long ongoing = json(get("/api/commands/ongoing/count?clusterViewIds=" + viewId)).asLong();
        // the user's event stream, which gets the progress of the command
        HttpRequest.Builder sseRequest = HttpRequest.newBuilder(uri("/sse/stream")).header("Accept", "text/event-stream").GET();
        // The SSE request goes straight to httpClient, so it needs its own admin:admin Basic
        // header.
        sseRequest.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        // ofLines makes the body available before it has all arrived, so send returns while the
        // event stream stays open.
        HttpResponse<Stream<String>> sse = httpClient.send(sseRequest.build(), HttpResponse.BodyHandlers.ofLines());
        assertThat(sse.statusCode()).isEqualTo(200);
        // Reading the stream blocks, so it runs on the common pool. The future completes with the
        // first line naming COMPLETED, or with an empty string if the stream ends first.
        CompletableFuture<String> completedEvent = CompletableFuture.supplyAsync(() -> sse.body()
                .filter(line -> line.contains("COMPLETED")).findFirst().orElse(""));
        // directExecutor runs the stub callbacks on the calling thread, so received commands reach
        // the queue without another executor.
        ManagedChannel channel = InProcessChannelBuilder.forName("cluster-jobs").directExecutor().build();
        try {
            BlockingQueue<CommandResponse> commands = new LinkedBlockingQueue<>();
            // Opened before the command is started, so the master already has an agent stream to
            // send it to.
            StreamObserver<CommandRequest> commandStream = connectAgent(channel, commands);

            HttpResponse<String> started = post("/api/commands/start",
                    "{\"clusterViewId\":\"%s\",\"commandTypeId\":\"HDFS_DATA_SCAN_WITH_JAVA\"}".formatted(viewId));
            long executionId = json(started).get("executionId").asLong();
            // Starting the command raises the ongoing count for this view by exactly one.
            assertThat(json(get("/api/commands/ongoing/count?clusterViewIds=" + viewId)).asLong()).isEqualTo(ongoing + 1);

            // Waits up to 30 seconds. A null means nothing was pushed to the agent and fails the
            // next assertion.
            CommandResponse command = commands.poll(30, TimeUnit.SECONDS);
            assertThat(command).isNotNull();
            assertThat(command.getCommand().getExecutionId()).isEqualTo(executionId);
            assertThat(command.getCommand().getCommandType()).isEqualTo("HDFS_DATA_SCAN_WITH_JAVA");

            // the agent reports the run; the status job stores its state and log
            StreamResult<CommandStatusResponse> reported = new StreamResult<>();
            // The report is a client stream whose reply StreamResult collects; await yielding null
            // is taken as success.
            StreamObserver<CommandStatusRequest> status = CommandStateServiceGrpc.newStub(channel).saveCommandState(reported);
            status.onNext(CommandStatusRequest.newBuilder().setExecutionId(executionId)
                    .addCommandStatus(CommandStatus.newBuilder().setCommandState("COMPLETED").setOutputLog("scanned /user\n")).build());
            status.onCompleted();
            assertThat(reported.await()).isNull();
            commandStream.onCompleted();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // The report is stored only when the status job next runs, so the test polls every half
        // second for up to 30 seconds before asserting.
        long deadline = System.currentTimeMillis() + 30_000;
        String executions = "";
        while (System.currentTimeMillis() < deadline && !executions.contains("COMPLETED")) {
            Thread.sleep(500);
            executions = get("/api/commands?clusterViewIds=" + viewId + "&stateFilter=COMPLETED").body();
        }
        assertThat(executions).contains("HDFS_DATA_SCAN_WITH_JAVA");
        // No earlier test completed a command on this view, so the first COMPLETED entry is the
        // one just reported.
        long executionId = json(get("/api/commands?clusterViewIds=" + viewId + "&stateFilter=COMPLETED")).at("/content/0/executionId").asLong();
        assertThat(get("/api/commands/" + executionId + "/output").body()).contains("scanned /user");
        // A completed command no longer counts as ongoing, so the count is back to the value read
        // before it started.
        assertThat(json(get("/api/commands/ongoing/count?clusterViewIds=" + viewId)).asLong()).isEqualTo(ongoing);
        // The event line must carry this execution id, which ties the stream's notice to this very
        // command.
        assertThat(completedEvent.get(30, TimeUnit.SECONDS)).contains("\"executionId\":" + executionId);
    }

    @Test
    @Order(3)
    void importsAnUploadedScanReportAndBrowsesIt() throws Exception {
        String viewId = viewId("Cluster 1");
        // Only the execution is needed here; the upload below is tied to its id.
        long executionId = json(post("/api/commands/start",
                "{\"clusterViewId\":\"%s\",\"commandTypeId\":\"HDFS_DATA_SCAN_WITH_JAVA\"}".formatted(viewId))).get("executionId").asLong();

        // Three rows over two namespaces. customers has an empty description, so a blank last
        // column must be accepted.
        String report = "namespace,table_name,table_type,table_size,description\n"
                + "default,orders,USER,1024,order lines\n"
                + "default,customers,USER,2048,\n"
                + "sales,invoices,USER,4096,invoice archive\n";
        // The helper gives null when the upload raised no error; the .as text labels a failure.
        assertThat(uploadHBaseReport(executionId, report)).as("upload error").isNull();

        JsonNode tables = json(get("/api/clusters/" + viewId + "/hbase-tables?pageSize=2"));
        // pageSize=2 over three tables: one page of two, with a total of three.
        assertThat(tables.at("/page/totalElements").asInt()).isEqualTo(3);
        assertThat(tables.get("content")).hasSize(2);
        // The path segment after hbase-tables picks a namespace, so sales yields only invoices.
        assertThat(json(get("/api/clusters/" + viewId + "/hbase-tables/sales")).findValuesAsText("tableName")).containsExactly("invoices");
        // keyword matches part of a table name: cust finds customers.
        assertThat(json(get("/api/clusters/" + viewId + "/hbase-tables?keyword=cust")).findValuesAsText("tableName")).containsExactly("customers");
        // The import writes its progress into the execution's output log.
        assertThat(get("/api/commands/" + executionId + "/output").body()).contains("Importing hbase report");
    }

    @Test
    @Order(4)
    void assignsALabelAndListsIt() throws Exception {
        String viewId = viewId("Cluster 1");
        HttpResponse<String> missingName = post("/api/clusters/" + viewId + "/labels", "{\"color\":\"red\"}");
        // The 400 body carries both the constraint message and the name of the field that broke
        // it.
        assertThat(missingName.statusCode()).isEqualTo(400);
        assertThat(missingName.body()).contains("must not be null").contains("labelName");

        HttpResponse<String> created = post("/api/clusters/" + viewId + "/labels", "{\"labelName\":\"wave-1\",\"color\":\"red\"}");
        assertThat(created.statusCode()).as(created.body()).isEqualTo(200);
        long labelId = json(created).get("id").asLong();

        // orders comes from the report imported in the third test.
        long tableId = json(get("/api/clusters/" + viewId + "/hbase-tables?keyword=orders")).at("/content/0/id").asLong();
        // Assignment is a PUT to the label's add path, with the table ids in the body.
        HttpResponse<String> assigned = send(HttpRequest.newBuilder(uri("/api/clusters/" + viewId + "/labels/" + labelId + "/add"))
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString("{\"hbaseTableIds\":[" + tableId + "]}")));
        assertThat(assigned.statusCode()).as(assigned.body()).isEqualTo(200);

        assertThat(json(get("/api/clusters/" + viewId + "/labels")).toString()).contains("wave-1");
        JsonNode labelled = json(get("/api/clusters/" + viewId + "/hbase-tables?label=" + labelId));
        assertThat(labelled.get("content").findValuesAsText("tableName")).containsExactly("orders");

        // a new scan of the same cluster updates the tables in place: the label stays on them
        long rescan = json(post("/api/commands/start",
                "{\"clusterViewId\":\"%s\",\"commandTypeId\":\"HDFS_DATA_SCAN_WITH_JAVA\"}".formatted(viewId))).get("executionId").asLong();
        assertThat(uploadHBaseReport(rescan, "namespace,table_name,table_type,table_size,description\ndefault,orders,USER,9999,order lines\n")).isNull();
        JsonNode relabelled = json(get("/api/clusters/" + viewId + "/hbase-tables?label=" + labelId));
        // The labelled row now shows size 9999, so the row the label sits on is the one the rescan
        // updated.
        assertThat(relabelled.at("/content/0/tableSize").asLong()).isEqualTo(9999);
        // Tables missing from the rescan are kept and no second orders row appears, so the total
        // stays three.
        assertThat(json(get("/api/clusters/" + viewId + "/hbase-tables")).at("/page/totalElements").asInt()).isEqualTo(3);

        // the label deleted with its assignment: the views that show labels still answer
        assertThat(send(HttpRequest.newBuilder(uri("/api/clusters/" + viewId + "/labels/" + labelId)).DELETE()).statusCode()).isEqualTo(204);
        // hdfs-locations and hive-tables are checked too, although only an HBase table carried the
        // label.
        for (String view : List.of("hbase-tables", "hdfs-locations", "hive-tables")) {
            assertThat(get("/api/clusters/" + viewId + "/" + view).statusCode()).as(view).isEqualTo(200);
        }
    }

    @Test
    @Order(5)
    void createsAndDeletesHdfsFolders() throws Exception {
        String folders = "/api/clusters/" + viewId("Cluster 1") + "/hdfs-locations/folders";
        // An empty paths list is rejected with 400 and this message.
        HttpResponse<String> noPaths = post(folders, "{\"paths\":[]}");
        assertThat(noPaths.statusCode()).isEqualTo(400);
        assertThat(noPaths.body()).contains("Paths list cannot be empty");

        JsonNode created = json(post(folders, "{\"paths\":[\"/data/wave1/raw\"]}"));
        assertThat(created.findValuesAsText("path")).contains("/data/wave1/raw");
        JsonNode listed = json(get("/api/clusters/" + viewId("Cluster 1") + "/hdfs-locations?keyword=wave1"));
        assertThat(listed.get("content").findValuesAsText("path")).contains("/data/wave1/raw");

        // The check above uses contains, so the answer may hold more entries than the one path;
        // the last one is deleted.
        long id = created.get(created.size() - 1).get("id").asLong();
        // HttpRequest's DELETE() takes no body, so method("DELETE", ...) sends the ids and the
        // subdirectory flag.
        HttpResponse<String> deleted = send(HttpRequest.newBuilder(uri(folders)).header("Content-Type", "application/json")
                .method("DELETE", HttpRequest.BodyPublishers.ofString("{\"hdfsLocationIds\":[" + id + "],\"deleteWithSubdirectories\":true}")));
        assertThat(json(deleted).toString()).contains(String.valueOf(id));

        // a new folder and a new folder inside it, in one request, are stored once each
        assertThat(json(post(folders, "{\"paths\":[\"/data/wave2\",\"/data/wave2/raw\"]}")).findValuesAsText("path"))
                .containsExactlyInAnyOrder("/data/wave2", "/data/wave2/raw");
        // Parent and child must each be listed once under the keyword.
        assertThat(json(get("/api/clusters/" + viewId("Cluster 1") + "/hdfs-locations?keyword=wave2")).get("content")
                .findValuesAsText("path")).containsExactlyInAnyOrder("/data/wave2", "/data/wave2/raw");
    }

    @Test
    @Order(6)
    void aScanIsOngoingUntilItsAgentReportsItCancelled() throws Exception {
        // At least one of the scan command's settings must have a tooltip mentioning scan.
        assertThat(json(get("/api/clusters/commands/settings?commandTypeId=HDFS_DATA_SCAN_WITH_JAVA")).findValuesAsText("tooltip"))
                .anyMatch(tooltip -> tooltip.contains("scan"));
        String viewId = viewId("Cluster 1");
        // The new execution must show in the scanning list straight away.
        long executionId = startScanCommand(viewId);
        assertThat(json(get("/api/commands/ongoing/scanning?clusterViewIds=" + viewId)).findValuesAsText("executionId"))
                .contains(String.valueOf(executionId));

        // the agent reports the run and, in the same batch, its cancel
        ManagedChannel channel = InProcessChannelBuilder.forName("cluster-jobs").directExecutor().build();
        try {
            StreamResult<CommandStatusResponse> reported = new StreamResult<>();
            StreamObserver<CommandStatusRequest> status = CommandStateServiceGrpc.newStub(channel).saveCommandState(reported);
            // Two statuses in one request, IN_PROGRESS then CANCELED; the later one is expected to
            // stick.
            status.onNext(CommandStatusRequest.newBuilder().setExecutionId(executionId)
                    .addCommandStatus(CommandStatus.newBuilder().setCommandState("IN_PROGRESS"))
                    .addCommandStatus(CommandStatus.newBuilder().setCommandState("CANCELED").setOutputLog("Operation aborted!\n")).build());
            status.onCompleted();
            assertThat(reported.await()).isNull();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        long deadline = System.currentTimeMillis() + 30_000;
        // The trailing comma keeps, for example, id 12 from matching inside "executionId":123.
        while (System.currentTimeMillis() < deadline && !get("/api/commands?stateFilter=CANCELED").body().contains("\"executionId\":" + executionId + ",")) {
            Thread.sleep(500);
        }
        assertThat(get("/api/commands?stateFilter=CANCELED").body()).contains("\"executionId\":" + executionId + ",");
        // Once cancelled, the execution leaves the scanning list.
        assertThat(json(get("/api/commands/ongoing/scanning?clusterViewIds=" + viewId)).findValuesAsText("executionId"))
                .doesNotContain(String.valueOf(executionId));
    }

    @Test
    @Order(7)
    void anAgentRegisteringItsClusterLeavesTheServersUser() throws Exception {
        ManagedChannel channel = InProcessChannelBuilder.forName("cluster-jobs").directExecutor().build();
        try {
            // The agent saves Cluster 2 of server 1 with only a URL and a type, and no username or
            // password.
            ManagedClusterServiceGrpc.newBlockingStub(channel).saveManagedCluster(SaveManagedClusterRequest.newBuilder()
                    .setManagedCluster(ManagedCluster.newBuilder()
                            .setClusterServer(ClusterServer.newBuilder().setServerId(1).setServerDetails(ClusterServerDetails.newBuilder()
                                    .setServerUrl("http://localhost:" + cmPort).setSourceTypeClassId("CDP_PVC_BASE")))
                            .setCluster(Cluster.newBuilder().setClusterId("Cluster 2")
                                    .setClusterDetails(ClusterDetails.newBuilder().setSourceTypeId("CDP_PVC_BASE")))).build());
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // containsExactly also proves that only one server carries a username, and that it is
        // still admin.
        assertThat(json(get("/api/clusters/servers")).findValuesAsText("username")).containsExactly("admin");
    }

    @Test
    @Order(8)
    void twoScanBatchesOfANewOwnerAtOnceBothGetItsPrincipal() throws Exception {
        // the first batch has stored the owner and not yet committed when the second looks it up
        TransactionTemplate transaction = new TransactionTemplate(transactionManager);
        // The first transaction completes stored right after it creates the owner. secondDone then
        // holds that transaction open until the second lookup has finished.
        CompletableFuture<Void> stored = new CompletableFuture<>();
        CompletableFuture<Void> secondDone = new CompletableFuture<>();
        // Runs on another thread, because it must stay open while this thread runs the second
        // transaction.
        CompletableFuture<ClusterKerberosPrincipal> first = CompletableFuture.supplyAsync(() -> transaction.execute(status -> {
            ClusterKerberosPrincipal principal = sourceKerberosPrincipalService.getOrCreateSourceKerberosPrincipal("scan-owner");
            stored.complete(null);
            secondDone.join();
            return principal;
        }));
        // Returns once the owner is stored but not yet committed.
        stored.get(30, TimeUnit.SECONDS);
        ClusterKerberosPrincipal second;
        try {
            // Runs while the first transaction is still open; it must return the same principal
            // rather than fail or create another.
            second = transaction.execute(status -> sourceKerberosPrincipalService.getOrCreateSourceKerberosPrincipal("scan-owner"));
        } finally {
            // In finally, so the first thread is released even when the second call throws.
            secondDone.complete(null);
        }
        assertThat(first.get(30, TimeUnit.SECONDS).getPrincipal()).isEqualTo(second.getPrincipal()).isEqualTo("scan-owner");
    }

    @Test
    @Order(9)
    void aClusterAndItsCdeClusterOfANewServerSavedAtOnceBothLand() throws Exception {
        ManagedChannel channel = InProcessChannelBuilder.forName("cluster-jobs").directExecutor().build();
        try {
            ManagedClusterServiceGrpc.ManagedClusterServiceFutureStub agent = ManagedClusterServiceGrpc.newFutureStub(channel);
            // The future stub sends both saves without waiting, so they reach the master together.
            // The -cde cluster gets DE_PVC_BASE and the other gets CDP_PVC_BASE.
            List<ListenableFuture<Empty>> saves = Stream.of("Cluster 1", "Cluster 1-cde")
                    .map(clusterId -> agent.saveManagedCluster(SaveManagedClusterRequest.newBuilder()
                            .setManagedCluster(ManagedCluster.newBuilder()
                                    .setClusterServer(ClusterServer.newBuilder().setServerId(20).setServerDetails(ClusterServerDetails.newBuilder()
                                            .setServerUrl("http://new-server.example:7180").setSourceTypeClassId("CDP_PVC_BASE")))
                                    .setCluster(Cluster.newBuilder().setClusterId(clusterId)
                                            .setClusterDetails(ClusterDetails.newBuilder().setSourceTypeId(
                                                    clusterId.endsWith("-cde") ? "DE_PVC_BASE" : "CDP_PVC_BASE")))).build()))
                    .toList();
            // Each save must finish within 30 seconds; get throws if a save failed.
            for (ListenableFuture<Empty> save : saves) {
                save.get(30, TimeUnit.SECONDS);
            }
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // View ids join the server id and cluster id, with the space and the hyphen both becoming
        // "_": 20 and "Cluster 1-cde" give 20_Cluster_1_cde.
        assertThat(json(get("/api/clusters")).findValuesAsText("viewId")).contains("20_Cluster_1", "20_Cluster_1_cde");
    }

    @Test
    @Order(10)
    void commandsStartedTogetherAllReachTheAgentIntact() throws Exception {
        String viewId = viewId("Cluster 1");
        // A plaintext Netty channel to the port chosen at start-up, so the commands cross a real
        // socket.
        ManagedChannel channel = NettyChannelBuilder.forAddress("localhost", grpcPort).usePlaintext().build();
        try {
            BlockingQueue<CommandResponse> commands = new LinkedBlockingQueue<>();
            StreamObserver<CommandRequest> commandStream = connectAgent(channel, commands);
            // six users start commands at once, sixty in all
            ExecutorService users = Executors.newFixedThreadPool(6);
            try {
                // Every task posts the same start request to the cluster view's commands endpoint,
                // which answers 202.
                Callable<HttpResponse<String>> start = () -> post("/api/clusters/" + viewId + "/commands/start",
                        "{\"clusterCommandTypeId\":\"COMPONENT_VERSION_SCAN\"}");
                // invokeAll returns once all sixty calls are done, and each one must have been
                // accepted.
                for (Future<HttpResponse<String>> started : users.invokeAll(Collections.nCopies(60, start))) {
                    assertThat(started.get().statusCode()).isEqualTo(202);
                }
            } finally {
                // invokeAll has already waited for every task, so this only stops the idle pool
                // threads.
                users.shutdownNow();
            }
            // the cancel of an earlier test may come in between
            Set<Long> executionIds = new HashSet<>();
            // Loops until sixty distinct COMPONENT_VERSION_SCAN ids have arrived, skipping other
            // command types.
            while (executionIds.size() < 60) {
                CommandResponse command = commands.poll(30, TimeUnit.SECONDS);
                assertThat(command).as("command after " + executionIds.size()).isNotNull();
                if (command.getCommand().getCommandType().equals("COMPONENT_VERSION_SCAN")) {
                    // add returns false when the same execution id arrives twice.
                    assertThat(executionIds.add(command.getCommand().getExecutionId())).isTrue();
                }
            }
            commandStream.onCompleted();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    @Test
    @Order(11)
    void aCommandStartedWithASettingLeftEmptyReachesTheAgent() throws Exception {
        String viewId = viewId("Cluster 1");
        ManagedChannel channel = InProcessChannelBuilder.forName("cluster-jobs").directExecutor().build();
        try {
            BlockingQueue<CommandResponse> commands = new LinkedBlockingQueue<>();
            StreamObserver<CommandRequest> commandStream = connectAgent(channel, commands);
            // hdfs_scan_depth is sent with a null value next to a set hdfs_scan_path.
            long executionId = json(post("/api/commands/start", """
                    {"clusterViewId":"%s","commandTypeId":"HDFS_DATA_SCAN_WITH_JAVA","commandUserSettings":[
                    {"sourceCommandTypeId":"HDFS_DATA_SCAN_WITH_JAVA","clusterTypeId":"CDP_PVC_BASE","key":"hdfs_scan_path","value":"/user"},
                    {"sourceCommandTypeId":"HDFS_DATA_SCAN_WITH_JAVA","clusterTypeId":"CDP_PVC_BASE","key":"hdfs_scan_depth","value":null}]}
                    """.formatted(viewId))).get("executionId").asLong();
            CommandResponse command;
            // Commands left from earlier tests may arrive first, so it polls until this execution
            // id comes.
            do {
                command = commands.poll(30, TimeUnit.SECONDS);
                assertThat(command).isNotNull();
            } while (command.getCommand().getExecutionId() != executionId);
            assertThat(command.getCommand().getCommandType()).isEqualTo("HDFS_DATA_SCAN_WITH_JAVA");
            // Only the setting with a value reaches the agent; the null one is left out.
            assertThat(command.getCommand().getCommandSettings().getSettingsList())
                    .extracting(setting -> setting.getKey() + "=" + setting.getValue()).containsExactly("hdfs_scan_path=/user");
            commandStream.onCompleted();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    @Test
    @Order(12)
    void listsAllExecutionsInTheRequestedOrder() throws Exception {
        // Collects the executionId of each entry in page order; earlier tests leave more than one
        // execution to compare.
        List<Long> ascending = json(get("/api/commands?sortDirection=ASC")).get("content").findValues("executionId")
                .stream().map(JsonNode::asLong).toList();
        assertThat(ascending).hasSizeGreaterThan(1).isSorted();
    }

    /** An agent registers for Cluster 1 and opens its command stream; the commands it is sent go to the queue. */
    private static StreamObserver<CommandRequest> connectAgent(ManagedChannel channel, BlockingQueue<CommandResponse> commands) {
        // Registers agent-1 as managing Cluster 1 of server 1 before the stream opens, so the
        // master knows which cluster the agent serves.
        CmaInstanceServiceGrpc.newBlockingStub(channel).saveAgentInstance(SaveAgentInstanceRequest.newBuilder()
                .setAgentInstance(AgentInstance.newBuilder().setId("agent-1").addManagedClusterIds(
                        ManagedClusterId.newBuilder().setServerId(1).setClusterId("Cluster 1"))).build());
        // Errors and completion from the master are ignored; callers only look at the commands
        // received.
        StreamObserver<CommandRequest> commandStream = CommandServiceGrpc.newStub(channel).command(new StreamObserver<>() {
            public void onNext(CommandResponse value) {
                commands.add(value);
            }

            public void onError(Throwable t) {
            }

            public void onCompleted() {
            }
        });
        // The first message names the instance, which is how the master ties this stream to
        // agent-1.
        commandStream.onNext(CommandRequest.newBuilder().setInstanceId(CmaInstanceId.newBuilder().setId("agent-1")).build());
        return commandStream;
    }

        private Throwable uploadHBaseReport(long executionId, String report) throws Exception {
        // Packs the report as result.csv inside hbase.zip with the HBASE_TABLE type, over the
        // cluster-jobs in-process server.
        return uploadScanReport("cluster-jobs", executionId, "HBASE_TABLE", "hbase.zip", Map.of("result.csv", report));
    }
}

/*
 * Base for master tests that act both as a REST user and as an agent. A subclass calls
 * startCmServer from its own @DynamicPropertySource, so the cluster-manager server runs and
 * cma.home is set before the context starts. Its port is kept in static fields, and the server is
 * stopped in @AfterAll. The REST helpers send every request as admin:admin, and json() fails the
 * test on any non-2xx status before parsing. The agent helpers open an in-process gRPC channel for
 * each call, stream the request messages, and wait on a StreamResult for the server's completion
 * or error.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.DynamicPropertyRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.GitHubServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.ScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.ScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultResponse;
import com.wellerix.stubs.cmserver.CmServer;

import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.StreamObserver;

/**
 * Calls the started master as a user (REST with basic auth) and as an agent (scan uploads over the in-process gRPC
 * server).
 */
abstract class MasterRestTest {

    /** The cluster-manager stand-in of the running test class (two clusters), and its port. */
    static CmServer cmServer;
    /**
     * Port returned by cmServer.start(0), used to build the server URL when registering it with
     * the master.
     */
    static int cmPort;

    @LocalServerPort
    int port;

    @Autowired
    ObjectMapper objectMapper;

    /**
     * One client for all REST calls of an instance; requests carry no cookies, so each send
     * authenticates again.
     */
    final HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * Starts the cluster-manager stand-in with the example model and points the master's home at the test's folder.
     */
    static void startCmServer(DynamicPropertyRegistry registry, Path cmaHome) throws Exception {
        // Path relative to the working directory, so tests must run from the module folder for the
        // example model to be found.
        cmServer = new CmServer(CmServer.loadModel(new File("../stubs/cm-server/example-model.json")));
        cmPort = cmServer.start(0);
        registry.add("cma.home", cmaHome::toString);
        // The receiver getFile() is evaluated now, when the method reference is created, and
        // ClassPathResource.getFile only works when the resource lies on the file system, not
        // inside a jar.
        registry.add("cma.transition.path", new ClassPathResource("transitions").getFile()::getAbsolutePath);
    }

    @AfterAll
    static void stopCmServer() {
        cmServer.stop();
    }

    /**
     * Uploads a scan report as the agent does: its files zipped, over the scan service; gives the call's error, or null.
     */
    static Throwable uploadScanReport(String inProcessName, long executionId, String importerType, String fileName,
                                      Map<String, String> files) throws Exception {
        // Builds the zip in memory: each map entry becomes one zip entry whose name is the key and
        // whose content is the UTF-8 value.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // directExecutor runs the callbacks on the calling thread; the name must equal the
        // grpc.server.in-process-name of the context under test.
        ManagedChannel channel = InProcessChannelBuilder.forName(inProcessName).directExecutor().build();
        try {
            StreamResult<UploadScanResultResponse> result = new StreamResult<>();
            StreamObserver<UploadScanResultRequest> upload = ScanServiceGrpc.newStub(channel).uploadScanResult(result);
            // The metadata message goes first, then the whole zip as a single data chunk; the
            // execution id ties the upload to a started command.
            upload.onNext(UploadScanResultRequest.newBuilder().setScanMetadata(ScanMetadata.newBuilder()
                    .setExecutionId(executionId).setImporterType(importerType).setFileName(fileName)).build());
            upload.onNext(UploadScanResultRequest.newBuilder().setDataChunk(DataChunk.newBuilder()
                    .setData(ByteString.copyFrom(bytes.toByteArray()))).build());
            // onCompleted ends the client stream, and await then blocks up to 30 seconds for the
            // server's onCompleted or onError.
            upload.onCompleted();
            return result.await();
        } finally {
            // In finally so a failed or timed-out call still releases the channel; it waits at
            // most 5 seconds for the channel to shut down.
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Saves the files of a git repository scan as the agent does; gives the call's error, or null.
     */
    static Throwable saveGitHubFiles(String inProcessName, SaveGitHubScanResultsRequest request) throws Exception {
        // Same channel pattern as the scan upload, with a single request message.
        ManagedChannel channel = InProcessChannelBuilder.forName(inProcessName).directExecutor().build();
        try {
            StreamResult<Empty> saved = new StreamResult<>();
            StreamObserver<SaveGitHubScanResultsRequest> files = GitHubServiceGrpc.newStub(channel).saveGitHubScanResults(saved);
            files.onNext(request);
            files.onCompleted();
            return saved.await();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Starts a scan command on the cluster, as an agent's scan upload needs one; gives its execution id.
     */
    long startScanCommand(String viewId) throws Exception {
        // Returns the executionId field of the start reply; json() has already asserted a 2xx
        // status.
        return json(post("/api/commands/start",
                "{\"clusterViewId\":\"%s\",\"commandTypeId\":\"HDFS_DATA_SCAN_WITH_JAVA\"}".formatted(viewId))).get("executionId").asLong();
    }

    /**
     * Uploads a scan report for the command; gives the call's error, or the command's output when it tells of one,
     * or null.
     */
    Throwable upload(String inProcessName, long executionId, String importerType, Map<String, String> files) throws Exception {
        // The file name is derived from the id: execution 42 gives "42_scan_results.zip".
        Throwable error = uploadScanReport(inProcessName, executionId, importerType, executionId + "_scan_results.zip", files);
        // The command output is read even when the call failed, but it is only used when there was
        // no gRPC error.
        String output = get("/api/commands/" + executionId + "/output").body();
        // The gRPC error wins. Without one, output containing "ERROR" or "Exception" is turned
        // into an AssertionError carrying the output; otherwise the result is null.
        return error != null ? error : output.contains("ERROR") || output.contains("Exception") ? new AssertionError(output) : null;
    }

    /**
     * Registers the cluster-manager stand-in as a server and manages the clusters of it; gives the server's id.
     */
    long manageClusters(String... clusterIds) throws Exception {
        // Registers the server with admin/admin credentials and the CDP_PVC_BASE source type, and
        // reads the new id from the reply.
        long serverId = json(post("/api/clusters/servers", """
                {"serverUrl":"http://localhost:%d/","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}
                """.formatted(cmPort))).get("id").asLong();
        // Each cluster gets the same SSH settings; json() fails the test if any registration is
        // refused.
        for (String clusterId : clusterIds) {
            json(post("/api/clusters", """
                    {"serverId":%d,"clusterId":"%s","sshSettings":{"sshUser":"root","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                    """.formatted(serverId, clusterId)));
        }
        return serverId;
    }

    /**
     * Looks up the view id of a managed cluster by its cluster id in the full cluster list, and
     * fails with an AssertionError when none matches.
     */
    String viewId(String clusterId) throws Exception {
        for (JsonNode cluster : json(get("/api/clusters"))) {
            if (clusterId.equals(cluster.get("clusterId").asText())) {
                return cluster.get("viewId").asText();
            }
        }
        throw new AssertionError("no managed cluster " + clusterId);
    }

    JsonNode json(HttpResponse<String> response) throws Exception {
        // The response body becomes the failure description, so a refused call shows the server's
        // message.
        assertThat(response.statusCode()).as(response.body()).isBetween(200, 299);
        return objectMapper.readTree(response.body());
    }

    HttpResponse<String> get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    HttpResponse<String> post(String path, String body) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    HttpResponse<String> put(String path, String body) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(body)));
    }

    HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // The admin credentials are added to every request built here, so callers never set the
        // header themselves.
        request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    URI uri(String path) {
        return URI.create("http://localhost:" + port + path);
    }

    /**
     * Waits for the end of a client-streaming call; gives its error, or null.
     */
    static class StreamResult<T> implements StreamObserver<T> {
        /**
         * Holds the error, or null on normal completion; a later complete call on a finished
         * future is ignored, so only the first end counts.
         */
        private final CompletableFuture<Throwable> done = new CompletableFuture<>();

        /**
         * Response messages are dropped; callers only need to know whether the call ended with an
         * error.
         */
        @Override
        public void onNext(T value) {
        }

        @Override
        public void onError(Throwable t) {
            done.complete(t);
        }

        @Override
        public void onCompleted() {
            done.complete(null);
        }

        Throwable await() throws Exception {
            // Throws TimeoutException if the server neither completes nor fails within 30 seconds.
            return done.get(30, TimeUnit.SECONDS);
        }
    }
}

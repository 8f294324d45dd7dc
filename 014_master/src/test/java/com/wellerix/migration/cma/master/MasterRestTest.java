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
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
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
    static int cmPort;

    @LocalServerPort
    int port;

    @Autowired
    ObjectMapper objectMapper;

    final HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * Starts the cluster-manager stand-in with the example model and points the master's home at the test's folder.
     */
    static void startCmServer(DynamicPropertyRegistry registry, Path cmaHome) throws Exception {
        cmServer = new CmServer(CmServer.loadModel(new File("../stubs/cm-server/example-model.json")));
        cmPort = cmServer.start(0);
        registry.add("cma.home", cmaHome::toString);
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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        ManagedChannel channel = InProcessChannelBuilder.forName(inProcessName).directExecutor().build();
        try {
            StreamResult<UploadScanResultResponse> result = new StreamResult<>();
            StreamObserver<UploadScanResultRequest> upload = ScanServiceGrpc.newStub(channel).uploadScanResult(result);
            upload.onNext(UploadScanResultRequest.newBuilder().setScanMetadata(ScanMetadata.newBuilder()
                    .setExecutionId(executionId).setImporterType(importerType).setFileName(fileName)).build());
            upload.onNext(UploadScanResultRequest.newBuilder().setDataChunk(DataChunk.newBuilder()
                    .setData(ByteString.copyFrom(bytes.toByteArray()))).build());
            upload.onCompleted();
            return result.await();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    String viewId(String clusterId) throws Exception {
        for (JsonNode cluster : json(get("/api/clusters"))) {
            if (clusterId.equals(cluster.get("clusterId").asText())) {
                return cluster.get("viewId").asText();
            }
        }
        throw new AssertionError("no managed cluster " + clusterId);
    }

    JsonNode json(HttpResponse<String> response) throws Exception {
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

    HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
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
        private final CompletableFuture<Throwable> done = new CompletableFuture<>();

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
            return done.get(30, TimeUnit.SECONDS);
        }
    }
}

package com.wellerix.migration.cma;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.commons.io.FileUtils;

/**
 * The server's REST API as the tests call it: JSON calls as admin on the port the test started
 * the server on.
 */
public class CmaApi {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int port;

    public CmaApi(int port) {
        this.port = port;
    }

    /**
     * Installs the scan tool stand-ins (stubs/scan-tools) under root/cma-tools, with their example cluster model.
     */
    public static void installScanTools(Path root) throws Exception {
        FileUtils.copyDirectory(Path.of("../stubs/scan-tools/target/cma-tools").toFile(), root.resolve("cma-tools").toFile());
        Files.copy(Path.of("../stubs/scan-tools/example-model.json"), root.resolve("cma-tools/scan-model.json"));
    }

    /**
     * Calls the API and asserts success; the JSON answer, or null for an empty one.
     */
    public JsonNode send(String method, String path, String json) throws Exception {
        HttpResponse<String> response = raw(method, path, json);
        assertThat(response.statusCode()).as(method + " " + path + ": " + response.body()).isLessThan(300);
        return response.body().isEmpty() ? null : MAPPER.readTree(response.body());
    }

    public HttpResponse<String> raw(String method, String path, String json) throws Exception {
        return HTTP.send(request(path).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Waits for the latest execution of a command type (source or target) to end; the execution.
     */
    public JsonNode waitForEnd(String executionsPath, String commandType) throws Exception {
        for (int i = 0; i < 120; i++) {
            for (JsonNode execution : send("GET", executionsPath, null).get("content")) {
                if (commandType.equals(execution.get("sourceCommandType").asText())
                        && execution.get("state").asText().matches("COMPLETED|FAILED|CANCELED")) {
                    return execution;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError(commandType + " did not end");
    }
}

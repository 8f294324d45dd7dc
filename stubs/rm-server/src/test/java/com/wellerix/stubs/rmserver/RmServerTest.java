package com.wellerix.stubs.rmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.stubs.cmserver.CmServer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The master's status job waits for a policy to leave SUBMITTED/RUNNING, and registration is
 * looked up again after a restart: both rest on the state kept here.
 */
class RmServerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final HttpClient http = HttpClient.newHttpClient();

    @TempDir
    Path dir;

    @Test
    void policyMovesOnAsItIsPolledAndStateOutlivesARestart() throws Exception {
        CmServer cm = new CmServer(CmServer.loadModel(new File("../cm-server/example-model.json")));
        String cmUrl = "http://localhost:" + cm.start(0);
        File stateFile = dir.resolve("rm-state.json").toFile();
        RmServer rm = new RmServer(RmServer.loadState(stateFile), stateFile);
        String api = "http://localhost:" + rm.start(0, null, null) + "/dmx/api/";
        try {
            String token = xsrfToken(api);
            JsonNode registered = json(send("POST", api + "cm/registerClusters", token, """
                    {"cmUrl": "%s", "user": "admin", "password": "admin", "dcName": "dc1", "clusterNames": ["Cluster 1"]}
                    """.formatted(cmUrl)));
            String crn = registered.at("/registeredClusters/0/id").asText();
            assertThat(registered.at("/registeredClusters/0/name").asText()).isEqualTo("dc1$Cluster 1");

            send("POST", api + "clusters/" + crn + "/policy/p1/submit", token, """
                    {"policyDefinition": {"name": "p1", "type": "FS", "sourceCluster": "dc1$Cluster 1",
                     "targetCluster": "dc1$Cluster 1", "targetDataset": "/backup",
                     "sourceDataset": {"hdfsArguments": {"path": "/data"}}, "frequencyInSec": 0}}
                    """);
            assertThat(json(send("GET", api + "policies", token, null)).at("/policies/0/jobs/0/status").asText()).isEqualTo("RUNNING");
            JsonNode done = json(send("GET", api + "policies", token, null)).at("/policies/0");
            assertThat(done.path("status").asText()).isEqualTo("SUCCEEDED");
            assertThat(done.at("/jobs/0/status").asText()).isEqualTo("SUCCEEDED");
        } finally {
            rm.stop();
        }

        RmServer restarted = new RmServer(RmServer.loadState(stateFile), stateFile);
        api = "http://localhost:" + restarted.start(0, null, null) + "/dmx/api/";
        try {
            String token = xsrfToken(api);
            JsonNode again = json(send("POST", api + "cm/registerClusters", token, """
                    {"cmUrl": "%s", "user": "admin", "password": "admin", "dcName": "dc1", "clusterNames": ["Cluster 1"]}
                    """.formatted(cmUrl)));
            assertThat(json(send("GET", api + "clusters", token, null)).path("clusters")).hasSize(1);
            assertThat(again.at("/registeredClusters/0/id").asText())
                    .isEqualTo(restarted.getReplicationManager().getState().getClusters().get(0).getId());
            assertThat(json(send("GET", api + "policies", token, null)).at("/policies/0/status").asText()).isEqualTo("SUCCEEDED");
        } finally {
            restarted.stop();
            cm.stop();
        }
    }

    private String xsrfToken(String api) throws Exception {
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(api + "buildInfo")).build(),
                HttpResponse.BodyHandlers.ofString());
        return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0].split("=")[1];
    }

    private String send(String method, String url, String token, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.replace(" ", "%20")))
                .header("Cookie", "XSRF-TOKEN=" + token)
                .header("X-XSRF-TOKEN", token)
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return response.body();
    }

    private static JsonNode json(String text) throws Exception {
        return MAPPER.readTree(text);
    }
}

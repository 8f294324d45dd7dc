package com.wellerix.stubs.cmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Runs the stand-in on a free port with example-model.json.
 */
class CmServerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    Path dir;

    private CmServer server;
    private String api;
    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeEach
    void start() throws Exception {
        server = new CmServer(CmServer.loadModel(new File("example-model.json")));
        api = "http://localhost:" + server.start(0);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void roleConfigIsItsGroupsOverriddenByItsOwnAndResetKeepsTheDefault() throws Exception {
        JsonNode hue = json(send("GET", "/api/v44/clusters/Cluster%201/services/hue/roles/hue-HUE_SERVER-3/config?view=full", null));
        assertThat(hue.findValuesAsText("name")).containsExactly("hue_http_port", "ssl_enable");
        assertThat(hue.at("/items/0/value").asText()).isEqualTo("8890");
        assertThat(hue.at("/items/1/default").asText()).isEqualTo("false");

        String oozie = "/api/v44/clusters/Cluster%201/services/oozie/config";
        send("PUT", oozie, "{\"items\":[{\"name\":\"oozie_use_ssl\",\"value\":\"true\"}]}");
        assertThat(json(send("GET", oozie, null)).findValuesAsText("value")).containsExactly("true");
        send("PUT", oozie, "{\"items\":[{\"name\":\"oozie_use_ssl\",\"value\":null}]}");
        assertThat(json(send("GET", oozie, null)).path("items")).isEmpty();
        assertThat(json(send("GET", oozie + "?view=full", null)).toString()).contains("{\"name\":\"oozie_use_ssl\",\"default\":\"false\"}");
    }

    @Test
    void replicationCommandThroughTheProxyIsKeptWithItsOutcome() throws Exception {
        String proxy = "/dmx/api/cm/proxy/crn:cluster:cluster-2/api/v44";
        JsonNode started = json(send("POST", proxy + "/clusters/Cluster%202/services/ozone/replications/runLimitedDistCp",
                "{\"targetPath\":\"/t\",\"sequenceFile\":\"/stage/seq\",\"sourcePeer\":\"unknown-cm\"}"));
        assertThat(started.path("active").asBoolean()).isTrue();

        JsonNode ended = json(send("GET", "/api/v44/commands/" + started.path("id").asLong(), null));
        assertThat(ended.path("active").asBoolean()).isFalse();
        assertThat(ended.path("success").asBoolean()).isFalse();
        assertThat(ended.path("resultMessage").asText()).contains("unknown-cm");
        assertThat(status("/dmx/api/cm/proxy/crn:none/api/version")).isEqualTo(404);
    }

    @Test
    void keytabKeepsTheKeysOfKnownPrincipals() throws Exception {
        String principal = "hdfs/node1.example.com@EXAMPLE.COM";
        // Only the roles of the kerberized cluster have principals; node4 runs roles of the other.
        assertThat(json(send("GET", "/api/v44/cm/kerberosPrincipals", null)).path("items").toString())
                .contains("\"" + principal + "\"").doesNotContain("node4.example.com");

        String body = "{\"items\":[\"" + principal + "\"]}";
        byte[] first = keyOf(sendBytes("/api/v44/cm/retrieveKeytab", body), principal);
        byte[] second = keyOf(sendBytes("/api/v44/cm/retrieveKeytab", body), principal);
        assertThat(first).hasSize(32).isEqualTo(second);
        assertThat(sendStatus("/api/v44/cm/retrieveKeytab", "{\"items\":[\"hdfs/elsewhere@EXAMPLE.COM\"]}")).isEqualTo(400);
    }

    private byte[] keyOf(byte[] keytab, String principal) throws Exception {
        Path file = Files.write(dir.resolve("k" + System.nanoTime() + ".keytab"), keytab);
        return KeyTab.getInstance(file.toFile()).getKeys(new KerberosPrincipal(principal))[0].getEncoded();
    }

    private HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(api + path)).header("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
    }

    private String send(String method, String path, String body) throws Exception {
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        HttpResponse<String> response = http.send(request(path).method(method, publisher).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return response.body();
    }

    private byte[] sendBytes(String path, String body) throws Exception {
        return http.send(request(path).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    private int sendStatus(String path, String body) throws Exception {
        return http.send(request(path).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private int status(String path) throws Exception {
        return http.send(request(path).GET().build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private static JsonNode json(String body) throws Exception {
        return MAPPER.readTree(body);
    }
}

/*
 * Runs the cluster-manager connector REST endpoints end to end in one ordered test. It creates two
 * connections, rejects a duplicate, tests good and bad credentials, lists the connections, lists
 * clusters, discovers items, imports one cluster's items and finally deletes a connection. A
 * CmServer built from the example model runs for the whole class on a free port. Later steps rely
 * on state left by earlier ones, so the steps cannot be reordered freely.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.stubs.cmserver.CmServer;
import com.wellerix.utils.hms.mirror.repository.ConnectionRepository;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Two cluster-manager connections made, tested against the cluster-manager stand-in and listed; a
 * cluster's file system and HiveServer2 are discovered and imported.
 */
class CmConnectorControllerTest extends WebProgramTestBase {

    /**
     * These fields are static because the class-level start and stop methods share them.
     */
    private static CmServer cmServer;
    private static String cmUrl;

    @BeforeAll
    static void startClusterManager() throws Exception {
        // The relative model path resolves against the process working directory.
        cmServer = new CmServer(CmServer.loadModel(new File("../../stubs/cm-server/example-model.json")));
        // Port 0 lets the server pick a free port, and the port it returns forms the base URL that
        // every connection uses.
        cmUrl = "http://localhost:" + cmServer.start(0);
    }

    @AfterAll
    static void stopClusterManager() {
        cmServer.stop();
    }

    @Autowired
    private ConnectionRepository connectionRepository;

    @Test
    @SuppressWarnings("unchecked")
    void connectionsAreStoredTestedListedAndImportedFrom() throws Exception {
        for (String name : List.of("prod-cm", "dr-cm")) {
            ResponseEntity<Map> created = call(HttpMethod.POST, "/api/v1/connectors/cm",
                    Map.of("name", name, "cmUrl", cmUrl, "username", "admin", "password", "admin"), Map.class);
            assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
            assertThat(created.getBody()).containsEntry("key", name);
        }
        // Reusing the name prod-cm conflicts even though no credentials are given, so connection
        // names must be unique.
        ResponseEntity<Map> duplicate = call(HttpMethod.POST, "/api/v1/connectors/cm",
                Map.of("name", "prod-cm", "cmUrl", cmUrl), Map.class);
        assertThat(duplicate.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);

        ResponseEntity<Map> tested = call(HttpMethod.POST, "/api/v1/connectors/cm/prod-cm/test", null, Map.class);
        assertThat(tested.getBody()).containsEntry("success", true);

        // Setting a wrong password on dr-cm is what makes its next test report failure while
        // prod-cm's test succeeds.
        call(HttpMethod.PUT, "/api/v1/connectors/cm/dr-cm",
                Map.of("name", "dr-cm", "cmUrl", cmUrl, "username", "admin", "password", "wrong"), Map.class);
        ResponseEntity<Map> refused = call(HttpMethod.POST, "/api/v1/connectors/cm/dr-cm/test", null, Map.class);
        assertThat(refused.getBody()).containsEntry("success", false);

        ResponseEntity<Map> listed = call(HttpMethod.GET, "/api/v1/connectors/cm", null, Map.class);
        List<Map<String, Object>> connections = (List<Map<String, Object>>) listed.getBody().get("connections");
        assertThat(connections).extracting(c -> c.get("key")).containsExactlyInAnyOrder("prod-cm", "dr-cm");
        // No listed connection exposes its password; each one shows eight asterisks.
        assertThat(connections).allSatisfy(c -> assertThat(c.get("password")).isEqualTo("********"));
        // Only prod-cm was tested successfully, and the listing keeps that result.
        assertThat(connections).filteredOn(c -> "prod-cm".equals(c.get("key")))
                .singleElement().satisfies(c -> assertThat((String) c.get("lastTestResult")).startsWith("SUCCESS"));

        ResponseEntity<Map> clusters = call(HttpMethod.GET, "/api/v1/connectors/cm/prod-cm/clusters", null, Map.class);
        assertThat(((List<Map<String, Object>>) clusters.getBody().get("clusters")))
                .extracting(c -> c.get("name")).containsExactly("Cluster 1", "Cluster 2");

        List<Map<String, Object>> items = (List<Map<String, Object>>) call(HttpMethod.GET,
                "/api/v1/connectors/cm/prod-cm/discover", null, Map.class).getBody().get("items");
        // Keeps the ids of the items discovered on Cluster 1. Exactly two are expected, and
        // importing them must create one file-system profile and one HiveServer2 connection.
        List<Object> cluster1 = items.stream().filter(i -> "Cluster 1".equals(i.get("clusterName"))).map(i -> i.get("id")).toList();
        assertThat(cluster1).hasSize(2);
        Map<String, Object> imported = call(HttpMethod.POST, "/api/v1/connectors/cm/prod-cm/import-items",
                Map.of("itemIds", cluster1), Map.class).getBody();
        assertThat((List<Map<String, String>>) imported.get("entitiesCreated")).extracting(e -> e.get("type"))
                .containsExactlyInAnyOrder("HcfsConfigProfile", "ConnectionDto");
        // Reads the repository directly, under the key the import is expected to produce.
        assertThat(connectionRepository.findByKey("cm-localhost-cluster-1-hs2-node2")).get()
                .satisfies(c -> assertThat(c.getHs2Uri()).contains("node2.example.com"));

        // Delete answers 204, and the same connection then reads as 404.
        assertThat(call(HttpMethod.DELETE, "/api/v1/connectors/cm/dr-cm", null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(call(HttpMethod.GET, "/api/v1/connectors/cm/dr-cm", null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }
}

/*
 * Checks the cluster jobs a standalone master runs itself, against a stub cluster manager whose
 * model the test can change. The tests run in a fixed order. The first registers a server and its
 * cluster, adds a Kafka service to the stub's model, and refreshes. It then checks that the
 * cluster now shows KAFKA, and polls until the component version scan that the refresh starts has
 * finished. The second posts a server without its URL and checks the error. serverId is shared
 * static state, written by the first test and read by clusterServices.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.stubs.cmserver.CmServer;
import com.wellerix.stubs.cmserver.model.Service;

/**
 * The cluster jobs a standalone instance (cma.instance.type=standalone) runs itself instead of handing them to an
 * agent: a refresh reads the cluster manager again and picks up a changed model.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=standalone-jobs",
                "spring.datasource.url=jdbc:h2:mem:standalonejobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=standalone-jobs-test", "cma.instance.type=standalone",
                // the cluster commands' playbooks run in the command's folder (commandDir)
                "cma.ansible.path=${pluginScriptDir}", "cma.ansible.python.virtual-env.enabled=false"})
class StandaloneClusterJobsTest extends MasterRestTest {

    // Static because the @DynamicPropertySource method runs before the context exists and already
    // needs this folder.
    @TempDir
    static Path cmaHome;

    // Set by the first test. clusterServices reads it, so that helper only works after the first
    // test has run.
    static long serverId;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // the playbooks of the cluster commands, where the command definitions look for them
        FileSystemUtils.copyRecursively(Path.of("../003_com/src/main/resources/cma-ansible"), cmaHome.resolve("cma-ansible"));
        // Called here so that everything the stub registers is in place before the application
        // context starts.
        startCmServer(registry, cmaHome);
    }

    @Test
    @Order(1)
    void refreshPicksUpAChangedClusterModel() throws Exception {
        // The server URL points at the stub on cmPort. The returned id identifies the server in
        // every later call.
        serverId = json(post("/api/clusters/servers", """
                {"serverUrl":"http://localhost:%d/","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}
                """.formatted(cmPort))).get("id").asLong();
        assertThat(post("/api/clusters", """
                {"serverId":%d,"clusterId":"Cluster 1","sshSettings":{"sshUser":"root","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                """.formatted(serverId)).statusCode()).isBetween(200, 299);
        // A baseline: without it, the later contains check would not prove that the refresh
        // changed anything.
        assertThat(clusterServices()).doesNotContain("KAFKA");

        List<Service> services = cmServer.getModel().getClusters().stream().filter(cluster -> cluster.getName().equals("Cluster 1"))
                .findFirst().orElseThrow().getServices();
        // Round-trips the first service through a JSON tree to get a separate copy, so renaming it
        // leaves the original service untouched.
        Service kafka = objectMapper.convertValue(objectMapper.valueToTree(services.get(0)), Service.class);
        kafka.setName("kafka");
        kafka.setType("KAFKA");
        // Adds to the stub's own live list, so the next read of the cluster manager returns the
        // Kafka service.
        services.add(kafka);
        // The cluster id "Cluster 1" is URL-encoded as Cluster%201.
        HttpResponse<String> refreshed = post("/api/clusters/refresh?serverId=" + serverId + "&clusterId=Cluster%201", "");
        assertThat(refreshed.statusCode()).as(refreshed.body()).isEqualTo(200);
        assertThat(clusterServices()).contains("KAFKA");
        // the refresh also ran the component version scan: its playbook, through ansible, on this machine
        long deadline = System.currentTimeMillis() + 60_000;
        String scans = "";
        // (?s) lets the dot match newlines in the JSON body. The loop polls every 500 ms until a
        // scan reports COMPLETED or FAILED or 60 s pass. Because scans starts empty, the loop
        // always polls at least once, and after a timeout the assertion below fails on the last
        // body.
        while (System.currentTimeMillis() < deadline && !scans.matches("(?s).*\"state\":\"(COMPLETED|FAILED)\".*")) {
            Thread.sleep(500);
            scans = get("/api/commands?commandTypesFilter=COMPONENT_VERSION_SCAN").body();
        }
        // the play ran on this machine; its log is the command's log
        assertThat(scans).contains("PLAY [Collect the component versions of the cluster]");
        // The JSON pointer /content/0/executionId takes the first scan in the returned page and
        // fetches its output log.
        assertThat(get("/api/commands/" + json(get("/api/commands?commandTypesFilter=COMPONENT_VERSION_SCAN"))
                .at("/content/0/executionId").asLong() + "/output").body()).contains("Preparing to Start");
    }

    @Test
    @Order(2)
    void aServerWithoutItsUrlGetsTheValidationError() throws Exception {
        // The body has no serverUrl, which triggers the URL validation.
        HttpResponse<String> response = post("/api/clusters/servers", """
                {"username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}""");
        // Accepts any 4xx or 5xx status. The test pins down the message, not the exact status.
        assertThat(response.statusCode()).as(response.body()).isBetween(400, 599);
        assertThat(response.body()).contains("Invalid Source server url");
    }

    // Returns the whole cluster as JSON text, so callers check for a service type as a substring
    // anywhere in it.
    private String clusterServices() throws Exception {
        JsonNode cluster = json(get("/api/clusters/servers/" + serverId + "/clusters/Cluster%201"));
        return cluster.toString();
    }
}

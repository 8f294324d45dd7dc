/*
 * Integration tests that start a cluster-manager server from the stubs module in the same JVM,
 * point the application at it and drive sources and targets through the REST API as admin. The
 * static property source method runs before the context starts, so that server's port is known
 * when the tests post its URL; it is stopped after all tests. Scans run asynchronously, so each
 * test waits by polling the executions list through CmaApi.waitForEnd, at most 120 polls half a
 * second apart, before checking the final state.
 */
package com.wellerix.migration.cma.core;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.CmaApi;
import com.wellerix.stubs.cmserver.CmServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Sources and targets as a new user meets them, against a cluster-manager server (the cm-server
 * stand-in): a source or target is made of one of its clusters, which starts the component version
 * scan through Ansible on localhost (the cma-ansible tree of this module, Debian's ansible); a
 * cluster scan of the source runs the discovery tool stand-in (stubs/scan-tools) and its HDFS and Hive listings
 * are imported and browsed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClusterJobsTest {

    /**
     * Static because the property source method is static and runs before any test instance
     * exists.
     */
    private static CmServer cmServer;
    private static int cmPort;
    private static Path root;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        cmServer = new CmServer(CmServer.loadModel(Path.of("../stubs/cm-server/example-model.json").toFile()));
        // Port 0 lets the server take a free port; the one returned is kept for the server URLs
        // posted below.
        cmPort = cmServer.start(0);
        root = Files.createTempDirectory("am2cm-root");
        // Both copies resolve against the module's working directory and land under the same
        // temporary root the server gets as AM2CM_ROOT.
        FileUtils.copyDirectoryToDirectory(Path.of("cma-ansible").toFile(), root.toFile());
        CmaApi.installScanTools(root);
        registry.add("AM2CM_ROOT", root::toString);
        // The name "clusters" gives this context its own in-memory database.
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:clusters;DB_CLOSE_DELAY=-1");
        registry.add("am2cm.transition.path", () -> Path.of("src/main/resources/transitions").toAbsolutePath().toString());
    }

    @AfterAll
    static void stop() {
        cmServer.stop();
    }

    @LocalServerPort
    private int port;

    /**
     * Paths passed here already include the /api prefix.
     */
    private JsonNode send(String method, String path, String json) throws Exception {
        return new CmaApi(port).send(method, path, json);
    }

    private JsonNode waitForEnd(String executionsPath, String commandType) throws Exception {
        return new CmaApi(port).waitForEnd(executionsPath, commandType);
    }

    @Test
    void addsSourceScansItThroughAnsibleAndBrowsesTheImportedResults() throws Exception {
        JsonNode server = send("POST", "/api/sources/servers", """
                {"serverUrl":"http://localhost:%d","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}"""
                .formatted(cmPort));
        long serverId = server.get("id").asLong();
        // containsExactly: the example model must yield exactly these two clusters, in this order.
        assertThat(send("GET", "/api/sources/servers/" + serverId + "/clusters", null))
                .extracting(c -> c.get("clusterId").asText()).containsExactly("Cluster 1", "Cluster 2");

        JsonNode source = send("POST", "/api/sources", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","sshSettings":{"sshUser":"root","sshPort":22,"sshKey":"key","type":"SSH_KEY"}}"""
                .formatted(serverId));
        String viewId = source.get("viewId").asText();
        assertThat(send("GET", "/api/sources/filterByType/CDP_PVC_BASE", null)).hasSize(1);

        // Adding the source starts the version scan by itself; the test only waits for it to end.
        JsonNode versionScan = waitForEnd("/api/sources/" + viewId + "/commands", "COMPONENT_VERSION_SCAN");
        assertThat(versionScan.get("state").asText()).as(versionScan.toString()).isEqualTo("COMPLETED");

        // The cluster scan is started explicitly, with one user setting of 5 for ansible_fork_num.
        send("POST", "/api/sources/" + viewId + "/commands/start", """
                {"sourceCommandTypeId":"CLUSTER_SCAN","sourceCommandUserSettings":[
                 {"sourceCommandTypeId":"CLUSTER_SCAN","sourceTypeId":"CDP_PVC_BASE","key":"ansible_fork_num","value":"5"}]}""");
        JsonNode clusterScan = waitForEnd("/api/sources/" + viewId + "/commands", "CLUSTER_SCAN");
        assertThat(clusterScan.get("state").asText()).as(clusterScan.toString()).isEqualTo("COMPLETED");

        // The keyword narrows the imported listing; the answer must hold the file path and its
        // size 2048.
        JsonNode locations = send("GET", "/api/sources/" + viewId + "/hdfs-locations?keyword=sales", null);
        assertThat(locations.toString()).contains("/data/sales.csv").contains("2048");
        JsonNode tables = send("GET", "/api/sources/" + viewId + "/hive-tables", null);
        assertThat(tables.toString()).contains("orders").contains("MANAGED_TABLE");

        // a command of this source is not found (400) under another source
        String other = send("POST", "/api/sources", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 2","sshSettings":{"sshUser":"root","sshPort":22,"sshKey":"key","type":"SSH_KEY"}}"""
                .formatted(serverId)).get("viewId").asText();
        // Uses the first source's execution id under the second source's view id, which must give
        // 400.
        assertThat(new CmaApi(port).raw("GET", "/api/sources/" + other + "/commands/" + versionScan.get("executionId").asLong() + "/output", null)
                .statusCode()).isEqualTo(400);
    }

    @Test
    void addsTargetScansItsVersionsThroughAnsibleAndDeletesIt() throws Exception {
        assertThat(send("GET", "/api/targets/types", null).toString()).contains("CDP_PVC_BASE");
        JsonNode server = send("POST", "/api/targets/servers", """
                {"targetTypeId":"CDP_PVC_BASE","serverUrl":"http://localhost:%d","username":"admin","password":"admin",
                 "targetServerCreationDefinitionType":"EXISTING_SERVER"}""".formatted(cmPort));
        long serverId = server.get("id").asLong();
        assertThat(send("GET", "/api/targets/servers/" + serverId + "/clusters", null))
                .extracting(c -> c.get("clusterId").asText()).contains("Cluster 2");

        JsonNode target = send("POST", "/api/targets", """
                {"targetTypeId":"CDP_PVC_BASE","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "sshSettings":{"sshUser":"root","sshPort":22,"sshKey":"key","type":"SSH_KEY"}}""".formatted(serverId));
        String viewId = target.get("viewId").asText();
        assertThat(send("GET", "/api/targets/filter?pageSize=10", null).toString()).contains(viewId);

        JsonNode versionScan = waitForEnd("/api/targets/" + viewId + "/commands", "COMPONENT_VERSION_SCAN");
        assertThat(versionScan.get("state").asText()).as(versionScan.toString()).isEqualTo("COMPLETED");

        // The doubled percent sign yields %20 after formatting, the URL-encoded blank of "Cluster
        // 2"; the empty list afterwards assumes no other target exists in this database.
        send("DELETE", "/api/targets?targetServerId=%d&targetClusterId=Cluster%%202".formatted(serverId), null);
        assertThat(send("GET", "/api/targets", null)).isEmpty();
    }
}

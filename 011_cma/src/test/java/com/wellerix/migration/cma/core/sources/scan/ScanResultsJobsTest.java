/*
 * Boots the whole application on a random port next to a CmServer loaded from the example model.
 * It registers that cluster as a source, runs a cluster scan with tools installed into a temporary
 * root, and reads every imported result type back over REST. The static property source runs
 * before the Spring context exists: it starts the server, prepares the root and points the
 * in-memory database and the transition folder at the application. The server is stopped once all
 * tests have run.
 */
package com.wellerix.migration.cma.core.sources.scan;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.CmaApi;
import com.wellerix.stubs.cmserver.CmServer;

import java.net.http.HttpResponse;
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
 * The workload and HBase scans of a source: the cluster scan runs the scanners installed under
 * cma-tools (the stand-ins of stubs/scan-tools: HBase scanner, Oozie exporter, Hive SQL parser, Spark exporter, Hive SRE), the
 * server imports their CSV files with the H2 scan templates, and the user browses the results.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScanResultsJobsTest {

    /**
     * These fields are static because the property source that fills them runs before any test
     * instance exists. The test reads the port, and the after-all hook stops the server.
     */
    private static CmServer cmServer;
    private static int cmPort;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        cmServer = new CmServer(CmServer.loadModel(Path.of("../stubs/cm-server/example-model.json").toFile()));
        // Port 0 asks for a free port, and start returns the port it picked. That port is later
        // put into the source-server request.
        cmPort = cmServer.start(0);
        // Each run gets a new temporary root holding a copy of cma-ansible and the installed scan
        // tools. AM2CM_ROOT then points the application at this root.
        Path root = Files.createTempDirectory("am2cm-root");
        FileUtils.copyDirectoryToDirectory(Path.of("cma-ansible").toFile(), root.toFile());
        CmaApi.installScanTools(root);
        registry.add("AM2CM_ROOT", root::toString);
        // A named H2 in-memory database with DB_CLOSE_DELAY=-1 stays open between connections. The
        // scan imports and the reads below therefore see the same data.
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:scans;DB_CLOSE_DELAY=-1");
        // The transitions folder is given as an absolute path built from the working directory the
        // test runs in.
        registry.add("am2cm.transition.path", () -> Path.of("src/main/resources/transitions").toAbsolutePath().toString());
    }

    @AfterAll
    static void stop() {
        cmServer.stop();
    }

    @LocalServerPort
    private int port;

    @Test
    void scansWorkloadsAndHBaseTablesAndBrowsesThem() throws Exception {
        CmaApi api = new CmaApi(port);
        // A source server is registered with the CmServer's port and admin credentials. The source
        // then uses that server's id, Cluster 1 and key-based SSH.
        JsonNode server = api.send("POST", "/api/sources/servers", """
                {"serverUrl":"http://localhost:%d","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}"""
                .formatted(cmPort));
        JsonNode source = api.send("POST", "/api/sources", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","sshSettings":{"sshUser":"root","sshPort":22,"sshKey":"key","type":"SSH_KEY"}}"""
                .formatted(server.get("id").asLong()));
        String sources = "/api/sources/" + source.get("viewId").asText();
        // Adding the source starts a COMPONENT_VERSION_SCAN command. The test waits for it to end
        // before it starts the cluster scan.
        api.waitForEnd(sources + "/commands", "COMPONENT_VERSION_SCAN");

        // The fork number is sent as a string user setting tied to both CLUSTER_SCAN and the
        // CDP_PVC_BASE source type.
        api.send("POST", sources + "/commands/start", """
                {"sourceCommandTypeId":"CLUSTER_SCAN","sourceCommandUserSettings":[
                 {"sourceCommandTypeId":"CLUSTER_SCAN","sourceTypeId":"CDP_PVC_BASE","key":"ansible_fork_num","value":"5"}]}""");
        // waitForEnd returns the ended entry of that command type. Its JSON is attached to the
        // assertion, so a failed scan shows its details.
        JsonNode scan = api.waitForEnd(sources + "/commands", "CLUSTER_SCAN");
        assertThat(scan.get("state").asText()).as(scan.toString()).isEqualTo("COMPLETED");

        // HBase tables come back as a page under "content". Keyword "events" matches only the
        // events table in the default namespace.
        assertThat(api.send("GET", sources + "/hbase-tables?keyword=events", null).get("content"))
                .extracting(t -> t.get("name").asText() + ":" + t.get("tableName").asText()).containsExactly("default:events");
        assertThat(api.send("GET", sources + "/oozie-job-definitions", null).toString())
                .contains("/user/etl/wf/workflow.xml").contains("daily-sales");
        // One matching keyword, one non-matching keyword and an unknown label check that the
        // Hive-SQL search filters its results instead of always listing everything.
        assertThat(api.send("GET", sources + "/oozie-job-definitions/hive-sql?keyword=sales", null)).isNotEmpty();
        assertThat(api.send("GET", sources + "/oozie-job-definitions/hive-sql?keyword=nowhere", null)).isEmpty();
        assertThat(api.send("GET", sources + "/oozie-job-definitions/hive-sql?label=none", null)).isEmpty();
        assertThat(api.send("GET", sources + "/spark-app-executions", null).toString())
                .contains("\"executionId\":\"app-001\"").contains("SalesReport");
        assertThat(api.send("GET", sources + "/hive-statements", null).toString()).contains("INSERT OVERWRITE TABLE sales.daily");
        assertThat(api.send("GET", sources + "/hive-statements/hive-sql-tables?path=hdfs:///user/etl/wf/sales.hql", null).toString())
                .contains("\"tableName\":\"daily\"");
        assertThat(api.send("GET", sources + "/hive-statements/file-content?path=hdfs:///user/etl/wf/sales.hql", null).get("content").asText())
                .startsWith("INSERT OVERWRITE TABLE sales.daily");

        // The three Hive tables carry SRE codes "1,2,3", "1,2" and "1,2". The order is not fixed,
        // so the comparison ignores it.
        assertThat(api.send("GET", sources + "/hive-tables", null).get("content").findValuesAsText("sreCode")).containsExactlyInAnyOrder("1,2,3", "1,2", "1,2");
        // The same code 1 gives partition-level detail with a small-files note for orders, and the
        // table location for customers. Results therefore depend on the table name as well as the
        // code.
        JsonNode sre = api.send("GET", sources + "/hive-sre?tableName=orders&sreCode=1", null);
        assertThat(sre.toString()).contains("/warehouse/sales.db/orders/day=1").contains("less than 64 MB");
        assertThat(api.send("GET", sources + "/hive-sre?tableName=customers&sreCode=1", null).toString()).contains("/warehouse/sales.db/customers");

        // An unscanned path gives a status of 400 or more, with the path quoted in the message.
        HttpResponse<String> unknownFile = api.raw("GET", sources + "/hive-statements/file-content?path=/nowhere.hql", null);
        assertThat(unknownFile.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(unknownFile.body()).contains("Could not find file: /nowhere.hql");
    }
}

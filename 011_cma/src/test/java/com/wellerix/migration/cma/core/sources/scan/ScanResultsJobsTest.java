package com.wellerix.migration.cma.core.sources.scan;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.CmaApi;
import com.wellerix.stubs.cmserver.CmServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The workload and HBase scans of a source: the cluster scan runs the scanners installed under
 * cma-tools (made for the try: HBase scanner, Oozie exporter, Hive SQL parser, Spark exporter), the
 * server imports their CSV files with the H2 scan templates, and the user browses the results.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScanResultsJobsTest {

    private static CmServer cmServer;
    private static int cmPort;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        cmServer = new CmServer(CmServer.loadModel(Path.of("../stubs/cm-server/example-model.json").toFile()));
        cmPort = cmServer.start(0);
        Path root = Files.createTempDirectory("am2cm-root");
        FileUtils.copyDirectoryToDirectory(Path.of("cma-ansible").toFile(), root.toFile());
        tool(root, "discovery-tool/cdh_discovery_bundle_builder", """
                mkdir -p "$2/hive"
                printf 'DB_NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION\\nsales,orders,MANAGED_TABLE,true,day,2,hdfs:///w/sales.db,hdfs:///w/sales.db/orders\\n' > "$2/hive/hive_ms.csv"
                """);
        tool(root, "hive-sre/hive-sre", """
                printf 'DB_NAME,TBL_NAME,PARTITION,PATH,DIR_COUNT,FILE_COUNT,TOTAL_SIZE,AVG_SIZE\\nsales,orders,day=1,/w/sales.db/orders/day=1,1,900,1800.0,2.0\\nsales,customers,,/w/sales.db/customers,1,300,600.0,2.0\\n' > "$2/hive_sre_small_files.csv"
                printf 'Tables whose partitions hold many small files.\\n' > "$2/hive_sre_small_files.md"
                """);
        tool(root, "hbase-scanner/hbase-scanner.py", """
                printf 'NAME,TABLE_NAME,DESCRIPTION\\ndefault,events,click events\\nads,impressions,\\n' > "$2/result.csv"
                """);
        tool(root, "oozie-exporter/oozie_exporter", """
                printf 'PATH,NAME,TYPE,RUNS,USERS,DEFINITION,CONFIG\\n/user/etl/wf/workflow.xml,daily-sales,WORKFLOW,31,etl,<workflow-app/>,\\n' > "$2/oozie_job_definitions.csv"
                printf 'WORKFLOW_PATH,HIVE_SQL_PATH\\n/user/etl/wf/workflow.xml,/user/etl/wf/sales.hql\\n' > "$2/hive_scripts.csv"
                printf 'WORKFLOW_PATH,DEPENDENT_PATH\\n/user/etl/wf/workflow.xml,/data/sales\\n' > "$2/dependent_paths.csv"
                printf 'COORDINATOR_PATH,WORKFLOW_PATH\\n' > "$2/workflow_in_coordinator.csv"
                printf 'BUNDLE_PATH,COORDINATOR_PATH\\n' > "$2/coordinator_in_bundle.csv"
                """);
        tool(root, "hive3-parser-tool/hive3-parser.sh", """
                printf 'INSERT OVERWRITE TABLE sales.daily SELECT * FROM sales.orders;\\n' > "$2/sales.hql"
                printf 'PATH,WORKING_FILE_PATH\\n/user/etl/wf/sales.hql,%s\\n' "$2/sales.hql" > "$2/mapping.csv"
                printf 'PATH,STATEMENT,ERROR_MESSAGE\\n/user/etl/wf/sales.hql,INSERT OVERWRITE TABLE sales.daily SELECT * FROM sales.orders,\\n' > "$2/results.csv"
                printf 'PATH,DATABASE_NAME,TABLE_NAME\\n/user/etl/wf/sales.hql,sales,daily\\n' > "$2/hive_db_table_resource.csv"
                """);
        tool(root, "spark-exporter/spark_exporter", """
                out="$2/spark2"; mkdir -p "$out"
                printf 'EXECUTION_ID,APP_NAMES,SPARK_VERSION,EXECUTION_COMMAND,FILE_NAME,NUM_OF_EXECUTION,PATH,SPARK_USER\\napp-001,SalesReport,2.4.8,spark-submit sales.jar,sales.jar,12,/user/etl/jars/sales.jar,etl\\n' > "$out/spark_apps_execution_report.csv"
                printf 'EXECUTION_ID,CLASSPATH_ENTRIES,SPARK_PARAMETERS,SYSTEM_PARAMETERS\\napp-001,/opt/lib/*,--executor-memory 2g,\\n' > "$out/spark_apps_metadata_report.csv"
                printf 'EXECUTION_ID,SEQUENCE_ID,PROPERTY_NAME,PROPERTY_VALUE,LOCATION_TYPE,SPARK_USER\\napp-001,1,spark.executor.memory,2g,,etl\\n' > "$out/spark_apps_execution_property_report.csv"
                """);
        registry.add("AM2CM_ROOT", root::toString);
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:scans;DB_CLOSE_DELAY=-1");
        registry.add("am2cm.transition.path", () -> Path.of("src/main/resources/transitions").toAbsolutePath().toString());
    }

    /**
     * A scanner made for the try: a shell script that writes its report into the --output-dir it is given.
     */
    private static void tool(Path root, String name, String body) throws Exception {
        Path tool = root.resolve("cma-tools").resolve(name);
        Files.createDirectories(tool.getParent());
        Files.writeString(tool, "#!/bin/sh\nmkdir -p \"$2\"\n" + body);
        Files.setPosixFilePermissions(tool, PosixFilePermissions.fromString("rwxr-xr-x"));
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
        JsonNode server = api.send("POST", "/api/sources/servers", """
                {"serverUrl":"http://localhost:%d","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}"""
                .formatted(cmPort));
        JsonNode source = api.send("POST", "/api/sources", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","sshSettings":{"sshUser":"root","sshPort":22,"sshKey":"key","type":"SSH_KEY"}}"""
                .formatted(server.get("id").asLong()));
        String sources = "/api/sources/" + source.get("viewId").asText();
        api.waitForEnd(sources + "/commands", "COMPONENT_VERSION_SCAN");

        api.send("POST", sources + "/commands/start", """
                {"sourceCommandTypeId":"CLUSTER_SCAN","sourceCommandUserSettings":[
                 {"sourceCommandTypeId":"CLUSTER_SCAN","sourceTypeId":"CDP_PVC_BASE","key":"ansible_fork_num","value":"5"}]}""");
        JsonNode scan = api.waitForEnd(sources + "/commands", "CLUSTER_SCAN");
        assertThat(scan.get("state").asText()).as(scan.toString()).isEqualTo("COMPLETED");

        assertThat(api.send("GET", sources + "/hbase-tables?keyword=events", null).get("content"))
                .extracting(t -> t.get("name").asText() + ":" + t.get("tableName").asText()).containsExactly("default:events");
        assertThat(api.send("GET", sources + "/oozie-job-definitions", null).toString())
                .contains("/user/etl/wf/workflow.xml").contains("daily-sales");
        assertThat(api.send("GET", sources + "/spark-app-executions", null).toString())
                .contains("\"executionId\":\"app-001\"").contains("SalesReport");
        assertThat(api.send("GET", sources + "/hive-statements", null).toString()).contains("INSERT OVERWRITE TABLE sales.daily");
        assertThat(api.send("GET", sources + "/hive-statements/hive-sql-tables?path=/user/etl/wf/sales.hql", null).toString())
                .contains("\"tableName\":\"daily\"");
        assertThat(api.send("GET", sources + "/hive-statements/file-content?path=/user/etl/wf/sales.hql", null).get("content").asText())
                .startsWith("INSERT OVERWRITE TABLE sales.daily");

        assertThat(api.send("GET", sources + "/hive-tables", null).get("content").get(0).get("sreCode").asText()).isEqualTo("1");
        JsonNode sre = api.send("GET", sources + "/hive-sre?tableName=orders&sreCode=1", null);
        assertThat(sre.toString()).contains("/w/sales.db/orders/day=1").contains("many small files");
        assertThat(api.send("GET", sources + "/hive-sre?tableName=customers&sreCode=1", null).toString()).contains("/w/sales.db/customers");

        HttpResponse<String> unknownFile = api.raw("GET", sources + "/hive-statements/file-content?path=/nowhere.hql", null);
        assertThat(unknownFile.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(unknownFile.body()).contains("Could not find file: /nowhere.hql");
    }
}

package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.master_agent.v1.AirflowGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowBatch;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeGitFileLinkServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeResourceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePoolMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeVirtualClusterMessage;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ResourceGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeGitFileLinksRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;

import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.StreamObserver;

/**
 * A plan over a cluster whose scan reports were imported: its workloads (Spark executions and their properties, Hive
 * SQL files and statements with recheck and export, Oozie job definitions), the structure mapping auto-generation and
 * the CDE to GitHub mapping with the airflow workloads it makes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=plan-workload-jobs",
                "spring.datasource.url=jdbc:h2:mem:planworkloadjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=plan-workload-jobs-test"})
class PlanWorkloadJobsTest extends MasterRestTest {

    private static final String GRPC = "plan-workload-jobs";

    @TempDir
    static Path cmaHome;

    private static long serverId;
    private static String source;
    private static long planId;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        startCmServer(registry, cmaHome);
    }

    @Test
    @Order(0)
    void labelsTheImportedWorkloadsAndPlansThem() throws Exception {
        serverId = manageClusters("Cluster 1", "Cluster 2");
        source = viewId("Cluster 1");

        Map<String, String> oozie = new LinkedHashMap<>();
        oozie.put("oozie_job_definitions.csv", "path,type,name,users,runs,definition,config\n"
                + "/apps/etl/workflow.xml,WORKFLOW,etl-wf,etl,42,\"<workflow-app name=\"\"etl-wf\"\"/>\",queue=default\n");
        oozie.put("hive_scripts.csv", "workflow_path,hive_sql_path\n");
        oozie.put("dependent_paths.csv", "workflow_path,dependent_path\n");
        oozie.put("workflow_in_coordinator.csv", "coordinator_path,workflow_path\n");
        oozie.put("coordinator_in_bundle.csv", "bundle_path,coordinator_path\n");
        assertThat(upload(GRPC, startScanCommand(source), "OOZIE_WF", oozie)).isNull();

        Map<String, String> spark = new LinkedHashMap<>();
        spark.put("spark_apps_execution_report.csv", "execution_id,app_names,execution_command,formatted_execution_command,path,file_name,spark_user,spark_version,num_of_execution,job_url\n"
                + "app-1,daily-report,spark3-submit --executor-memory 2g --class Daily /jobs/daily.jar,,/jobs,daily.jar,etl,3.3.2,5,http://history/app-1\n");
        spark.put("spark_apps_metadata_report.csv", "execution_id,spark_parameters,system_parameters,classpath_entries\n"
                + "app-1,spark.executor.memory=2g,java.version=17,/opt/lib\n");
        spark.put("spark_apps_execution_property_report.csv", "execution_id,sequence_id,property_name,property_value,location_type,spark_user\n"
                + "app-1,1,class,Daily,,etl\n"
                + "app-1,2,executor-memory,2g,,etl\n"
                + "app-1,3,app_file,/jobs/daily.jar,,etl\n");
        assertThat(upload(GRPC, startScanCommand(source), "SPARK3_APP", spark)).isNull();

        Map<String, String> hiveSql = new LinkedHashMap<>();
        hiveSql.put("mapping.csv", "path,working_file_path\nhdfs:///apps/etl/load.sql,files/load.sql\n");
        hiveSql.put("results.csv", "path,statement,error_message\nhdfs:///apps/etl/load.sql,1,Table not found: sales.gone\n");
        hiveSql.put("hive_db_table_resource.csv", "path,database_name,table_name\nhdfs:///apps/etl/load.sql,sales,orders\n");
        long executionId = startScanCommand(source);
        Path working = cmaHome.resolve("data/sources/" + serverId + "_Cluster_1/" + executionId + "/files/load.sql");
        Files.createDirectories(working.getParent());
        Files.writeString(working, "INSERT INTO sales.orders SELECT * FROM sales.gone;");
        assertThat(upload(GRPC, executionId, "HIVE_WF", hiveSql)).isNull();

        // one label holds the workloads and a folder
        JsonNode folders = json(post("/api/clusters/" + source + "/hdfs-locations/folders", "{\"paths\":[\"/data/etl\"]}"));
        long labelId = json(post("/api/clusters/" + source + "/labels", "{\"labelName\":\"etl\"}")).get("id").asLong();
        json(put("/api/clusters/" + source + "/labels/" + labelId + "/add", """
                {"hdfsLocationIds":[%d],"sparkExecutionIds":["app-1"],"hiveSQLFiles":["hdfs:///apps/etl/load.sql"],
                 "oozieJobDefinitionPaths":["/apps/etl/workflow.xml"]}
                """.formatted(folders.get(0).get("id").asLong())));

        // Hive SQL files are taken into a plan only while their feature is on
        json(put("/api/feature-flags/cma.hive-sql-migration-enabled", "{\"value\":\"true\"}"));
        planId = json(post("/api/plans", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "transitionTypeId":"PRIVATE_CLOUD_BASE_MIGRATION","name":"Workloads","additionalRequestProperties":{"selectedLabels":"etl"}}
                """.formatted(serverId, serverId))).get("id").asLong();
    }

    @Test
    @Order(1)
    void listsAndEditsTheSparkExecutionsOfThePlan() throws Exception {
        String spark = "/api/plans/" + planId + "/workloads/configurations/spark-app-executions";
        assertThat(json(get(spark)).findValuesAsText("appNames")).containsExactly("daily-report");
        // the plan's command is built from the scanned properties, in their order
        assertThat(json(get(spark + "/app-1")).get("targetCommand").asText())
                .isEqualTo("spark3-submit \\\n--class 'Daily' \\\n--executor-memory '2g' \\\n'/jobs/daily.jar'");
        JsonNode properties = json(get(spark + "/app-1/properties"));
        assertThat(properties.findValuesAsText("propertyName")).containsExactly("class", "executor-memory", "app_file");

        // a changed value is the target value of the property and goes into the generated command
        assertThat(json(put(spark + "/app-1/properties", """
                [{"executionId":"app-1","properties":[{"name":"executor-memory","value":"4g","sequenceId":"2"}]}]
                """)).findValuesAsText("targetValue")).contains("4g");
        JsonNode changed = json(get(spark + "/app-1/properties"));
        assertThat(post(spark + "/app-1/generated-command", "{\"properties\":" + changed + "}").body())
                .contains("--executor-memory '4g'");

        HttpResponse<String> unknown = get(spark + "/app-9");
        assertThat(unknown.statusCode()).isEqualTo(404);
    }

    @Test
    @Order(2)
    void listsEditsRechecksAndExportsTheHiveSqlsOfThePlan() throws Exception {
        String hiveSqls = "/api/plans/" + planId + "/workloads/hive-sqls";
        String path = "?path=hdfs:///apps/etl/load.sql";
        assertThat(json(get(hiveSqls)).findValuesAsText("content")).containsExactly("INSERT INTO sales.orders SELECT * FROM sales.gone;");
        assertThat(json(get(hiveSqls + "/statements" + path)).get("content").findValuesAsText("errorMessage"))
                .containsExactly("Table not found: sales.gone");
        assertThat(json(get(hiveSqls + "/tables" + path)).get("content").findValuesAsText("tableName")).containsExactly("orders");
        HttpResponse<String> export = get(hiveSqls + "/statements/export" + path);
        assertThat(export.headers().firstValue("Content-Type")).hasValue("application/csv");
        assertThat(export.body()).isEqualToNormalizingNewlines("Statement,Error\n1,Table not found: sales.gone\n");

        // the file edited in the plan, then checked again by the Hive SQL parser tool of cma.home
        assertThat(json(post(hiveSqls, """
                {"contents":[{"path":"hdfs:///apps/etl/load.sql","content":"INSERT INTO sales.orders SELECT * FROM sales.staging;\\nDROP TABLE sales.staging;"}]}
                """)).findValuesAsText("content")).containsExactly("INSERT INTO sales.orders SELECT * FROM sales.staging;\nDROP TABLE sales.staging;");
        assertThat(json(post(hiveSqls + "/recheck" + path, "")).get("message").asText()).contains("Hive3parser tool directory does not exist");
        writeParserTool();
        JsonNode recheck = json(post(hiveSqls + "/recheck" + path, ""));
        assertThat(recheck.get("success").asBoolean()).as(recheck.toString()).isTrue();
        assertThat(json(get(hiveSqls + "/statements" + path)).get("content").findValuesAsText("statement"))
                .containsExactlyInAnyOrder("INSERT INTO sales.orders SELECT * FROM sales.staging", "DROP TABLE sales.staging");

        HttpResponse<String> noPath = post(hiveSqls + "/recheck", "");
        assertThat(noPath.statusCode()).isEqualTo(400);
    }

    @Test
    @Order(3)
    void mapsCdeAirflowsToGitHubAndEditsTheirWorkloads() throws Exception {
        ManagedClusterId cluster1 = ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster 1").build();
        ManagedClusterId cluster2 = ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster 2").build();
        ManagedChannel channel = InProcessChannelBuilder.forName(GRPC).directExecutor().build();
        try {
            // the CDE scan of the source: a service, a virtual cluster and an airflow DAG with a resource
            StreamResult<SaveCdeScanResultsResponse> scanned = new StreamResult<>();
            StreamObserver<SaveCdeScanResultsRequest> cde = CdeServiceGrpc.newStub(channel).saveCdeScanResults(scanned);
            cde.onNext(SaveCdeScanResultsRequest.newBuilder().setScanMetadata(CdeScanMetadata.newBuilder().setManagedClusterId(cluster1)
                    .addCdeServices(CdeServiceMessage.newBuilder().setServiceId("svc-1").setName("cde1").setStatus("ClusterCreationCompleted"))
                    .addCdeVirtualClusters(CdeVirtualClusterMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setName("vc1")
                            .setStatus("AppInstalled"))).build());
            cde.onNext(SaveCdeScanResultsRequest.newBuilder().setAirflowBatch(CdeAirflowBatch.newBuilder()
                    .addCdeAirflows(CdeAirflowMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setName("daily").setDagId("daily")
                            .setCron("@daily").setActive(true).setAirflowVersion("2.7")
                            .setDagContent("with DAG(dag_id='daily', schedule='@daily') as dag: pass")
                            .addResourcePools(CdeResourcePoolMessage.newBuilder().setPoolName("files")
                                    .addResources(CdeResourceMessage.newBuilder().setName("job.py").setSize(10))))).build());
            cde.onCompleted();
            assertThat(scanned.await()).isNull();
            // where the agent exported the DAG and its resource
            CdeGitFileLinkServiceGrpc.newBlockingStub(channel).saveCdeGitFileLinks(SaveCdeGitFileLinksRequest.newBuilder()
                    .setManagedClusterId(cluster1)
                    .addAirflowLinks(AirflowGitFileLinkMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setDagId("daily")
                            .setDagGitPath("/cde1/vc1/dags/daily.py")
                            .addResourceLinks(ResourceGitFileLinkMessage.newBuilder().setPoolName("files").setResourceName("job.py")
                                    .setGitPath("/cde1/vc1/includes/files/job.py"))).build());
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // the target repository as the agent's git scan reports it: its root first
        assertThat(saveGitHubFiles(GRPC, SaveGitHubScanResultsRequest.newBuilder().setManagedClusterId(cluster2)
                .setRepoUrl("https://git.example.com/etl-repo.git").setBranch("main")
                .addFiles(GitHubFileMessage.newBuilder().setPath("/etl-repo").setIsDirectory(true))
                .addFiles(GitHubFileMessage.newBuilder().setPath("/etl-repo/README.md").setFileSize(10).setSha("r1")).build())).isNull();
        String cde = "/api/clusters/" + source + "/cde-airflows/services";
        long serviceId = json(get(cde)).at("/content/0/id").asLong();
        long vcId = json(get(cde + "/" + serviceId + "/virtual-clusters")).at("/content/0/id").asLong();
        long airflowId = json(get(cde + "/" + serviceId + "/virtual-clusters/" + vcId + "/airflows")).at("/content/0/id").asLong();

        String mapping = "/api/plans/" + planId + "/cde-github-mapping";
        JsonNode mapped = json(post(mapping, "{\"cdeAirflowIds\":[" + airflowId + "]}"));
        assertThat(mapped.at("/0/dagMapping/targetPath").asText()).isEqualTo("/etl-repo/dags/daily/daily.py");
        assertThat(mapped.at("/0/resourceMappings/0/targetPath").asText()).isEqualTo("/etl-repo/include/cde1/vc1/files/job.py");
        HttpResponse<String> again = post(mapping, "{\"cdeAirflowIds\":[" + airflowId + "]}");
        assertThat(again.statusCode()).isEqualTo(400);
        assertThat(again.body()).isEqualTo("Source airflow is already mapped: daily");

        // the mapping made a target airflow: the plan's airflow workload; a new dag_id moves its file
        String airflows = "/api/plans/" + planId + "/workloads/airflows";
        JsonNode workload = json(get(airflows)).get(0);
        assertThat(workload.get("targetDagId").asText()).isEqualTo("daily");
        JsonNode edited = json(put(airflows + "/" + workload.get("targetAirflowId").asLong(),
                "{\"content\":\"with DAG(dag_id='hourly', schedule='@hourly') as dag: pass\"}"));
        assertThat(edited.get("targetCron").asText()).isEqualTo("@hourly");
        assertThat(json(get("/api/clusters/" + viewId("Cluster 2") + "/github-files?keyword=hourly")).get("content")
                .findValuesAsText("path")).contains("/etl-repo/dags/hourly/hourly.py");
        assertThat(put(airflows + "/" + airflowId, "{\"content\":\"x\"}").statusCode()).isEqualTo(404);

        assertThat(send(HttpRequest.newBuilder(uri(mapping + "/" + airflowId)).DELETE()).statusCode()).isEqualTo(204);
        assertThat(get(airflows).body()).isEqualTo("[]");
    }

    /** Installs the Hive SQL parser stand-in (stubs/scan-tools) that the recheck runs from cma.home. */
    private static void writeParserTool() throws Exception {
        Path tool = Files.createDirectories(cmaHome.resolve("cma-tools/hive3-parser-tool")).resolve("hive3-parser-tool-standin.jar");
        Files.copy(Path.of("../stubs/scan-tools/target/cma-tools/hive3-parser-tool/hive3-parser-tool-standin.jar"), tool);
    }
}

/*
 * Drives the master end to end through its REST API and its in-process gRPC services, in the order
 * the @Order values set. Scan reports are uploaded and labelled, plans are made from the labels,
 * and executions are stepped until the agents' commands appear. The tests share one Spring
 * context, the temporary home folder and the static ids that the first test stores, so each later
 * test reads the server, the source cluster's view and the plan made there. Agents are played by
 * gRPC messages built on channels to the in-process server, and waits poll the REST API every 200
 * ms up to a bound. Files the master writes are checked under the temporary home, where the test
 * also places the working files and tools the master reads.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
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
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePathMapping;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePoolMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeVirtualClusterMessage;
import com.wellerix.migration.cma.master_agent.v1.Cluster;
import com.wellerix.migration.cma.master_agent.v1.ClusterDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterSecurity;
import com.wellerix.migration.cma.master_agent.v1.ClusterServer;
import com.wellerix.migration.cma.master_agent.v1.ClusterServerDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterService;
import com.wellerix.migration.cma.master_agent.v1.ClusterStatus;
import com.wellerix.migration.cma.master_agent.v1.GeneralInfo;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSchemaOnlyMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetStorageMigrationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabase;
import com.wellerix.migration.cma.master_agent.v1.HiveMigrationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.HiveTableServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate;
import com.wellerix.migration.cma.master_agent.v1.ManagedCluster;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.PartitionEntry;
import com.wellerix.migration.cma.master_agent.v1.PartitionInfo;
import com.wellerix.migration.cma.master_agent.v1.ResourceGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeGitFileLinksRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveDatabasesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHiveTablesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveManagedClusterRequest;
import com.wellerix.migration.cma.master_agent.v1.StorageMigration;
import com.wellerix.migration.cma.master_agent.v1.TableInfo;

import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.StreamObserver;

/**
 * A plan over a cluster whose scan reports were imported: its workloads (Spark executions and their properties, Hive
 * SQL files and statements with recheck and export, Oozie job definitions), the structure mapping auto-generation and
 * the CDE to GitHub mapping with the airflow workloads it makes; the executions of the cde and pvc plugins, whose steps
 * send the agents the CDE upload, the Git change and the Hive migrations of the plan's mappings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=plan-workload-jobs",
                "spring.datasource.url=jdbc:h2:mem:planworkloadjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=plan-workload-jobs-test"})
class PlanWorkloadJobsTest extends MasterRestTest {

    // Equals the in-process name set in the test properties, so each channel built with
    // forName(GRPC) reaches the master's gRPC services inside this JVM; the base class's upload
    // and saveGitHubFiles helpers are handed it for the same reason.
    private static final String GRPC = "plan-workload-jobs";
    // Content of the scanned DAG: the CDE execution test expects the master to write exactly this
    // text into the execution's folder, and the mapping test replaces its dag_id and schedule by
    // an edit.
    private static final String DAG = "with DAG(dag_id='daily', schedule='@daily') as dag: pass";
    // Where the scan says the agent holds job.py; the CDE execution must hand this same path back
    // as the source of the resource's upload mapping.
    private static final String RESOURCE_ON_AGENT = "/agent/data/sources/1_c1-cde/4/cde-resources/files/job.py";

    // Static, so one folder lives through every test method and can be passed to startCmServer;
    // the master's files under data/sources, data/transitions and cma-tools, and the bin folder of
    // the script run, are all resolved from it.
    @TempDir
    static Path cmaHome;

    // Static because JUnit makes a new instance for each test method; the first test fills these
    // three and the later tests read them, so a later test run on its own finds zero and null.
    private static long serverId;
    private static String source;
    private static long planId;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        // Runs before the Spring context starts, so whatever startCmServer registers is in the
        // environment when the master boots.
        startCmServer(registry, cmaHome);
    }

    @Test
    @Order(0)
    void labelsTheImportedWorkloadsAndPlansThem() throws Exception {
        // Both clusters sit on one server, so serverId is the source and the target server of each
        // plan below; source is the id the cluster URLs use for Cluster 1.
        serverId = manageClusters("Cluster 1", "Cluster 2");
        source = viewId("Cluster 1");

        // Only the definitions report has a row; the four relation reports carry headers alone, so
        // the upload gives the definition no scripts, paths, coordinators or bundles. Its
        // definition cell doubles the quotes, the CSV escape, so it reads <workflow-app
        // name="etl-wf"/>.
        Map<String, String> oozie = new LinkedHashMap<>();
        oozie.put("oozie_job_definitions.csv", "path,type,name,users,runs,definition,config\n"
                + "/apps/etl/workflow.xml,WORKFLOW,etl-wf,etl,42,\"<workflow-app name=\"\"etl-wf\"\"/>\",queue=default\n");
        oozie.put("hive_scripts.csv", "workflow_path,hive_sql_path\n");
        oozie.put("dependent_paths.csv", "workflow_path,dependent_path\n");
        oozie.put("workflow_in_coordinator.csv", "coordinator_path,workflow_path\n");
        oozie.put("coordinator_in_bundle.csv", "bundle_path,coordinator_path\n");
        // Each report goes up under a fresh scan command of the source, and the test expects null
        // from upload for each of the three.
        assertThat(upload(GRPC, startScanCommand(source), "OOZIE_WF", oozie)).isNull();

        // One execution, app-1, with four properties in sequence 1 to 4: two plain options, a
        // files value on HDFS and the application jar on the node (location NODE); the Spark tests
        // rely on this order and these location types.
        Map<String, String> spark = new LinkedHashMap<>();
        spark.put("spark_apps_execution_report.csv", "execution_id,app_names,execution_command,formatted_execution_command,path,file_name,spark_user,spark_version,num_of_execution,job_url\n"
                + "app-1,daily-report,spark3-submit --executor-memory 2g --class Daily /jobs/daily.jar,,/jobs,daily.jar,etl,3.3.2,5,http://history/app-1\n");
        spark.put("spark_apps_metadata_report.csv", "execution_id,spark_parameters,system_parameters,classpath_entries\n"
                + "app-1,spark.executor.memory=2g,java.version=17,/opt/lib\n");
        spark.put("spark_apps_execution_property_report.csv", "execution_id,sequence_id,property_name,property_value,location_type,spark_user\n"
                + "app-1,1,class,Daily,,etl\n"
                + "app-1,2,executor-memory,2g,,etl\n"
                + "app-1,3,files,hdfs://nn:8020/jobs/lookup.csv,HDFS,etl\n"
                + "app-1,4,app_file,/jobs/daily.jar,NODE,etl\n");
        assertThat(upload(GRPC, startScanCommand(source), "SPARK3_APP", spark)).isNull();

        Map<String, String> hiveSql = new LinkedHashMap<>();
        // mapping.csv points the HDFS path at a working file relative to the scan's folder,
        // results.csv gives statement 1 its error and the resource report ties the file to
        // sales.orders; these are the content, error and table the Hive SQL test reads back.
        hiveSql.put("mapping.csv", "path,working_file_path\nhdfs:///apps/etl/load.sql,files/load.sql\n");
        hiveSql.put("results.csv", "path,statement,error_message\nhdfs:///apps/etl/load.sql,1,Table not found: sales.gone\n");
        hiveSql.put("hive_db_table_resource.csv", "path,database_name,table_name\nhdfs:///apps/etl/load.sql,sales,orders\n");
        // A scan command of its own, because its id names the folder the working file must sit in.
        long executionId = startScanCommand(source);
        // The folder joins the server id and the cluster name with its space written as an
        // underscore, e.g. server 3 and command 7 give data/sources/3_Cluster_1/7/files/load.sql.
        Path working = cmaHome.resolve("data/sources/" + serverId + "_Cluster_1/" + executionId + "/files/load.sql");
        Files.createDirectories(working.getParent());
        // Written before the upload so the file is in place when the report is imported; its text
        // is the content the Hive SQL test expects for the plan's file.
        Files.writeString(working, "INSERT INTO sales.orders SELECT * FROM sales.gone;");
        assertThat(upload(GRPC, executionId, "HIVE_WF", hiveSql)).isNull();

        // one label holds the workloads and a folder
        JsonNode folders = json(post("/api/clusters/" + source + "/hdfs-locations/folders", "{\"paths\":[\"/data/etl\"]}"));
        long labelId = json(post("/api/clusters/" + source + "/labels", "{\"labelName\":\"etl\"}")).get("id").asLong();
        // Adds one item of each kind: the folder by the id of the first returned entry, the Spark
        // execution by its id, the Hive SQL file by its full HDFS path and the Oozie definition by
        // its workflow path.
        json(put("/api/clusters/" + source + "/labels/" + labelId + "/add", """
                {"hdfsLocationIds":[%d],"sparkExecutionIds":["app-1"],"hiveSQLFiles":["hdfs:///apps/etl/load.sql"],
                 "oozieJobDefinitionPaths":["/apps/etl/workflow.xml"]}
                """.formatted(folders.get(0).get("id").asLong())));

        // Hive SQL files are taken into a plan only while their feature is on
        json(put("/api/feature-flags/cma.hive-sql-migration-enabled", "{\"value\":\"true\"}"));
        // The plan takes what is labelled etl, from Cluster 1 to Cluster 2 on the same server; its
        // id is kept for the Spark, Hive SQL and mapping tests.
        planId = json(post("/api/plans", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "transitionTypeId":"PRIVATE_CLOUD_BASE_MIGRATION","name":"Workloads","additionalRequestProperties":{"selectedLabels":"etl"}}
                """.formatted(serverId, serverId))).get("id").asLong();
    }

    @Test
    @Order(1)
    void listsAndEditsTheSparkExecutionsOfThePlan() throws Exception {
        // Each Spark call of this test goes under the plan made by the first test; app-1 is the
        // scanned execution id.
        String spark = "/api/plans/" + planId + "/workloads/configurations/spark-app-executions";
        // The list shows the execution by its app names, daily-report from the report's app_names
        // column.
        assertThat(json(get(spark)).findValuesAsText("appNames")).containsExactly("daily-report");
        // the plan's command is built from the scanned properties, in their order (the node file, which the plan does not
        // map, emptied)
        assertThat(json(get(spark + "/app-1")).get("targetCommand").asText())
                .startsWith("spark3-submit \\\n--class 'Daily' \\\n--executor-memory '2g' \\\n").doesNotContain("/jobs/daily.jar");
        JsonNode properties = json(get(spark + "/app-1/properties"));
        // Properties come back in sequence order, class at 1 to app_file at 4, whatever their
        // location type.
        assertThat(properties.findValuesAsText("propertyName")).containsExactly("class", "executor-memory", "files", "app_file");

        // a changed value is the target value of the property and goes into the generated command
        assertThat(json(put(spark + "/app-1/properties", """
                [{"executionId":"app-1","properties":[{"name":"executor-memory","value":"4g","sequenceId":"2"}]}]
                """)).findValuesAsText("targetValue")).contains("4g");
        // Read again so the edited property, whose target value is now 4g, is what the generated
        // command is asked for; the request wraps the returned array under properties.
        JsonNode changed = json(get(spark + "/app-1/properties"));
        assertThat(post(spark + "/app-1/generated-command", "{\"properties\":" + changed + "}").body())
                .contains("--executor-memory '4g'");

        // An id that no execution of the plan has gives 404.
        HttpResponse<String> unknown = get(spark + "/app-9");
        assertThat(unknown.statusCode()).isEqualTo(404);
    }

    @Test
    @Order(2)
    void listsEditsRechecksAndExportsTheHiveSqlsOfThePlan() throws Exception {
        String hiveSqls = "/api/plans/" + planId + "/workloads/hive-sqls";
        // The file is addressed by its full HDFS path in a query parameter, the same string the
        // reports and the label used.
        String path = "?path=hdfs:///apps/etl/load.sql";
        // The content listed is the text of the working file written by the first test.
        assertThat(json(get(hiveSqls)).findValuesAsText("content")).containsExactly("INSERT INTO sales.orders SELECT * FROM sales.gone;");
        assertThat(json(get(hiveSqls + "/statements" + path)).get("content").findValuesAsText("errorMessage"))
                .containsExactly("Table not found: sales.gone");
        assertThat(json(get(hiveSqls + "/tables" + path)).get("content").findValuesAsText("tableName")).containsExactly("orders");
        HttpResponse<String> export = get(hiveSqls + "/statements/export" + path);
        assertThat(export.headers().firstValue("Content-Type")).hasValue("application/csv");
        assertThat(export.headers().firstValue("Content-Disposition"))
                .hasValue("attachment;filename=\"" + planId + "_hive_statements-hdfs:///apps/etl/load.sql.csv\"");
        // Compared with newlines normalised, so the check holds whether the CSV ends its lines
        // with LF or CRLF.
        assertThat(export.body()).isEqualToNormalizingNewlines("Statement,Error\n1,Table not found: sales.gone\n");

        // the file edited in the plan, then checked again by the Hive SQL parser tool of cma.home
        assertThat(json(post(hiveSqls, """
                {"contents":[{"path":"hdfs:///apps/etl/load.sql","content":"INSERT INTO sales.orders SELECT * FROM sales.staging;\\nDROP TABLE sales.staging;"}]}
                """)).findValuesAsText("content")).containsExactly("INSERT INTO sales.orders SELECT * FROM sales.staging;\nDROP TABLE sales.staging;");
        // The first recheck comes before the tool is installed and reports the missing tool
        // directory in its message; only after writeParserTool does a recheck succeed.
        assertThat(json(post(hiveSqls + "/recheck" + path, "")).get("message").asText()).contains("Hive3parser tool directory does not exist");
        writeParserTool();
        JsonNode recheck = json(post(hiveSqls + "/recheck" + path, ""));
        // The whole recheck reply is the assertion's description, so a failure shows what the tool
        // answered.
        assertThat(recheck.get("success").asBoolean()).as(recheck.toString()).isTrue();
        // The rechecked statements replace the scanned one: exactly two, split at the semicolons
        // and listed without them, in any order.
        assertThat(json(get(hiveSqls + "/statements" + path)).get("content").findValuesAsText("statement"))
                .containsExactlyInAnyOrder("INSERT INTO sales.orders SELECT * FROM sales.staging", "DROP TABLE sales.staging");

        // Without the path parameter the recheck is rejected with 400.
        HttpResponse<String> noPath = post(hiveSqls + "/recheck", "");
        assertThat(noPath.statusCode()).isEqualTo(400);
    }

    @Test
    @Order(3)
    void mapsCdeAirflowsToGitHubAndEditsTheirWorkloads() throws Exception {
        // Cluster 1 serves as the CDE cluster and Cluster 2 as the repository here; the returned
        // id is the master's id of the scanned airflow, not its DAG id.
        long airflowId = scanCdeAndRepository(ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster 1").build(),
                ManagedClusterId.newBuilder().setServerId(serverId).setClusterId("Cluster 2").build());

        String mapping = "/api/plans/" + planId + "/cde-github-mapping";
        JsonNode mapped = json(post(mapping, "{\"cdeAirflowIds\":[" + airflowId + "]}"));
        // Targets are built from the repository root and the scanned names, not from the Git paths
        // the links reported: /etl-repo with dags/daily/daily.py for the DAG, and /etl-repo with
        // include, service cde1, virtual cluster vc1, pool files and job.py for the resource.
        assertThat(mapped.at("/0/dagMapping/targetPath").asText()).isEqualTo("/etl-repo/dags/daily/daily.py");
        assertThat(mapped.at("/0/resourceMappings/0/targetPath").asText()).isEqualTo("/etl-repo/include/cde1/vc1/files/job.py");
        // Mapping the same airflow twice fails with 400 and a plain-text body naming the DAG.
        HttpResponse<String> again = post(mapping, "{\"cdeAirflowIds\":[" + airflowId + "]}");
        assertThat(again.statusCode()).isEqualTo(400);
        assertThat(again.body()).isEqualTo("Source airflow is already mapped: daily");

        // the mapping made a target airflow: the plan's airflow workload; a new dag_id moves its file
        String airflows = "/api/plans/" + planId + "/workloads/airflows";
        // The plan now holds one airflow workload, the target airflow made by the mapping, with
        // the source's DAG id.
        JsonNode workload = json(get(airflows)).get(0);
        assertThat(workload.get("targetDagId").asText()).isEqualTo("daily");
        // The workload is edited by its target airflow id; the schedule in the new content becomes
        // its cron, and the new dag_id renames its file in the repository listing of Cluster 2.
        JsonNode edited = json(put(airflows + "/" + workload.get("targetAirflowId").asLong(),
                "{\"content\":\"with DAG(dag_id='hourly', schedule='@hourly') as dag: pass\"}"));
        assertThat(edited.get("targetCron").asText()).isEqualTo("@hourly");
        assertThat(json(get("/api/clusters/" + viewId("Cluster 2") + "/github-files?keyword=hourly")).get("content")
                .findValuesAsText("path")).contains("/etl-repo/dags/hourly/hourly.py");
        // The source airflow's id names no workload, so editing through it gives 404.
        assertThat(put(airflows + "/" + airflowId, "{\"content\":\"x\"}").statusCode()).isEqualTo(404);

        // Deleting the mapping by the source airflow id also removes the workload it made, leaving
        // an empty list; the CDE execution test maps the airflow of a new scan.
        assertThat(send(HttpRequest.newBuilder(uri(mapping + "/" + airflowId)).DELETE()).statusCode()).isEqualTo(204);
        assertThat(get(airflows).body()).isEqualTo("[]");
    }

    @Test
    @Order(4)
    void exportsTheSparkApplicationsAndSendsTheWorkloadFilesCommandsToTheAgents() throws Exception {
        // a plan of the Spark execution and the Hive SQL file, mapped to a file of the target
        long sqlLocation = json(get("/api/clusters/" + source + "/hdfs-locations?pageSize=100")).get("content").findParents("path").stream()
                .filter(location -> "/apps/etl/load.sql".equals(location.get("path").asText())).findFirst().orElseThrow().get("id").asLong();
        // Gives the structure mapping below a target path on Cluster 2; the source location of the
        // file was found among those already listed, the page of 100 being large enough to hold
        // it.
        json(post("/api/clusters/" + viewId("Cluster 2") + "/hdfs-locations/folders", "{\"paths\":[\"/warehouse/sql/load.sql\"]}"));
        // A second label, spark, holds the execution, the Hive SQL file and its location but not
        // the Oozie definition, so this plan differs from the first.
        long labelId = json(post("/api/clusters/" + source + "/labels", "{\"labelName\":\"spark\"}")).get("id").asLong();
        json(put("/api/clusters/" + source + "/labels/" + labelId + "/add",
                "{\"sparkExecutionIds\":[\"app-1\"],\"hiveSQLFiles\":[\"hdfs:///apps/etl/load.sql\"],\"hdfsLocationIds\":[%d]}".formatted(sqlLocation)));
        long sparkPlanId = json(post("/api/plans", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "transitionTypeId":"PRIVATE_CLOUD_BASE_MIGRATION","name":"Spark","additionalRequestProperties":{"selectedLabels":"spark"}}
                """.formatted(serverId, serverId))).get("id").asLong();
        // Maps the Hive SQL file itself to its target path; the Hive SQL step below writes the
        // file at that mapped path.
        json(post("/api/plans/" + sparkPlanId + "/structure-mapping", """
                {"newMappingRequests":[{"sourcePath":"/apps/etl/load.sql","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA",
                 "targetPath":"/warehouse/sql/load.sql"}]}"""));
        // the application's file on the node, its value on the target set by the user
        json(put("/api/plans/" + sparkPlanId + "/workloads/configurations/spark-app-executions/app-1/properties",
                "[{\"executionId\":\"app-1\",\"properties\":[{\"name\":\"files\",\"value\":\"hdfs://nn:8020/jobs/lookup.csv\",\"sequenceId\":\"3\"},"
                + "{\"name\":\"app_file\",\"value\":\"/jobs/daily.jar\",\"sequenceId\":\"4\"}]}]"));
        long executionId = json(post("/api/executions", """
                {"planId":%d,"name":"Spark run","additionalRequestProperties":{"createRMPolicies":[{"selectedLabelNames":["spark"]}]}}
                """.formatted(sparkPlanId))).get("id").asLong();
        // Checked by name only: the list has the Spark copy step and lacks the snapshot rotation
        // step.
        JsonNode steps = json(get("/api/executions/" + executionId + "/steps"));
        assertThat(steps.findValuesAsText("name")).contains("Copy the Spark applications to the target")
                .doesNotContain("Rotate the replication snapshots");
        // the user completes the steps before the export, which then writes a run script per Spark execution
        for (JsonNode step : steps) {
            // Steps are completed one by one in list order up to the export step, which is left
            // for START; if no step had that name, every step would be completed.
            if ("Export the Spark applications".equals(step.get("name").asText())) {
                break;
            }
            json(post("/api/executions/" + executionId + "/actions", "{\"action\":\"COMPLETE\",\"transitionStepId\":" + step.get("id") + "}"));
        }
        // START carries no step id and is sent once each step before the export is completed; the
        // script below is what the export writes.
        json(post("/api/executions/" + executionId + "/actions", "{\"action\":\"START\"}"));
        // One script per execution, named run_spark-<app names>-<execution id>.sh, here
        // run_spark-daily-report-app-1.sh.
        Path script = cmaHome.resolve("data/transitions/" + executionId + "/sparkScripts/run_spark-daily-report-app-1.sh");
        // Polls at most 100 times, about 20 s; if the file never comes, readString below fails the
        // test.
        for (int i = 0; i < 100 && !Files.exists(script); i++) {
            Thread.sleep(200);
        }
        // The script calls spark-submit, not the scanned spark3-submit, and lists the node jar in
        // local_files, one quoted path per line.
        assertThat(Files.readString(script)).contains("spark-submit \\\n--class 'Daily'", "local_files=(\n\"/jobs/daily.jar\"\n)");
        // run with "local" beside the copy of the HDFS file, the application is handed that copy
        Path copy = Files.createDirectories(script.resolveSibling("nn_8020/jobs")).resolve("lookup.csv");
        Files.writeString(copy, "");
        // A spark-submit that only echoes its arguments, so the script's call prints the command
        // it would run.
        Path sparkSubmit = Files.writeString(Files.createDirectories(cmaHome.resolve("bin")).resolve("spark-submit"), "#!/bin/sh\necho \"$@\"\n");
        sparkSubmit.toFile().setExecutable(true);
        ProcessBuilder local = new ProcessBuilder("bash", script.toString(), "local");
        // Put first on PATH so the script's spark-submit resolves to the echoing one.
        local.environment().put("PATH", sparkSubmit.getParent() + ":" + System.getenv("PATH"));
        // readAllBytes reads until the output ends; the trailing space checks that the files
        // option ends with the file: URI of the copy.
        assertThat(new String(local.start().getInputStream().readAllBytes())).contains("--files file:" + copy + " ");

        // the source's agent is sent the collection of the applications' files, the target's agent the download of
        // the Hive SQL file, which the execution wrote at the path it is mapped to
        ManagedClusterId.Builder cluster = ManagedClusterId.newBuilder().setServerId(serverId);
        // startStep completes each step before the named one; the builder is reused, its cluster
        // id overwritten before each build.
        startStep(executionId, "Collect the Spark files on the source");
        awaitCommand(cluster.setClusterId("Cluster 1").build(), "SPARK_FILES_UPLOAD");
        startStep(executionId, "Put the Hive SQL files on the target");
        // The second startStep also completes the collect step started before, since that step is
        // not yet COMPLETED.
        awaitCommand(cluster.setClusterId("Cluster 2").build(), "HQL_FILES_DOWNLOAD");
        // The file sits under hql at the mapped target path, prefixed by hdfs: with one slash.
        assertThat(cmaHome.resolve("data/transitions/" + executionId + "/hql/hdfs:/warehouse/sql/load.sql")).exists();
    }

    @Test
    @Order(5)
    void aCdeExecutionUploadsTheMappedResourcesOnTheCdeClusterAndCommitsThemOnTheRepository() throws Exception {
        // the CDE cluster and the repository that the agent registers beside its cluster, and their scans
        ManagedClusterId cde = saveManagedCluster("Cluster 1-cde", "DE_PVC_BASE", "1.0", "");
        // Both are registered with no HDFS namespace and no services; only their types set them
        // apart as the CDE cluster and the repository.
        ManagedClusterId git = saveManagedCluster("Cluster 1-git", "GIT_PVC_BASE", "1.0", "");
        // Switched on before the plan of type CDE_GIT_SCAN is made.
        json(put("/api/feature-flags/cma.cde-git-migration-enabled", "{\"value\":\"true\"}"));
        long airflowId = scanCdeAndRepository(cde, git);
        // The plan goes from the CDE cluster to the repository with no labels; its content is the
        // airflow mapping made next.
        long plan = json(post("/api/plans", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1-cde","targetServerId":%d,"targetClusterId":"Cluster 1-git",
                 "transitionTypeId":"CDE_GIT_SCAN","name":"DAGs","additionalRequestProperties":{"selectedLabels":""}}
                """.formatted(serverId, serverId))).get("id").asLong();
        json(post("/api/plans/" + plan + "/cde-github-mapping", "{\"cdeAirflowIds\":[" + airflowId + "]}"));
        long execution = json(post("/api/executions", "{\"planId\":" + plan + ",\"name\":\"DAGs\",\"additionalRequestProperties\":{}}"))
                .get("id").asLong();

        // started, the master writes the mapped DAG into the execution's folder, then the CDE cluster's agent is sent
        // the upload, for which the master names where each mapped resource goes
        for (int i = 0; i < 50 && !json(get("/api/executions/" + execution + "/steps")).get(0).get("state").asText().equals("READY_TO_GO"); i++) {
            Thread.sleep(200);
        }
        // The wait above allows at most 50 tries, about 10 s, for the first step to become
        // READY_TO_GO and does not fail by itself, so START is sent either way.
        json(post("/api/executions/" + execution + "/actions", "{\"action\":\"START\"}"));
        awaitCommand(cde, "CDE_RESOURCE_UPLOAD");
        // By the time the upload command appears, the mapped DAG is under cde-resources at its
        // target path in the repository.
        assertThat(cmaHome.resolve("data/transitions/" + execution + "/cde-resources/etl-repo/dags/daily/daily.py")).hasContent(DAG);
        ManagedChannel channel = InProcessChannelBuilder.forName(GRPC).directExecutor().build();
        try {
            // As the agent asks it, for the upload step the master gives exactly one mapping, from
            // the resource's path on the agent to its target in the repository.
            assertThat(CdeServiceGrpc.newBlockingStub(channel).getCdeResourcePathsForTransition(GetCdeResourcePathsRequest.newBuilder()
                    .setTransitionId(execution).setTransitionStepId(stepId(execution, "Upload the CDE resources")).build())
                    .getPathMappingsList()).extracting(CdeResourcePathMapping::getSourcePath, CdeResourcePathMapping::getTargetPath)
                    .containsExactly(tuple(RESOURCE_ON_AGENT, "/etl-repo/include/cde1/vc1/files/job.py"));
        } finally {
            // shutdownNow and a bounded wait close the in-process channel even when the assertion
            // throws.
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // once uploaded, the repository's agent is sent the commit
        startStep(execution, "Commit the files to the repository");
        // The commit goes to the repository's agent, not to the CDE cluster's.
        awaitCommand(git, "GIT_CREATE_CHANGE");
    }

    @Test
    @Order(6)
    void aPvcExecutionMovesTheMappedHiveTablesOnTheTargetsAgent() throws Exception {
        // a cluster with HDFS and Hive as its agent registers it, and the agent's Hive scan: an external, a managed and a
        // partitioned table
        ManagedClusterId cluster = saveManagedCluster("hive-1", "CDP_PVC_BASE", "7.1.9", "hdfs://nn1:8020", "HDFS", "HIVE");
        String hive1 = viewId("hive-1");
        // Database, table and partition locations are full URIs in the namespace the cluster was
        // registered with.
        String warehouse = "hdfs://nn1:8020/warehouse/sales.db/";
        ManagedChannel channel = InProcessChannelBuilder.forName(GRPC).directExecutor().build();
        try {
            // saveHiveDatabases is client-streaming: one message, then onCompleted, then the
            // result is awaited, and the test expects null from await.
            StreamResult<SaveHiveDatabasesResponse> databases = new StreamResult<>();
            StreamObserver<SaveHiveDatabasesRequest> save = HiveTableServiceGrpc.newStub(channel).saveHiveDatabases(databases);
            save.onNext(SaveHiveDatabasesRequest.newBuilder().setManagedClusterId(cluster).addHiveDatabases(HiveDatabase.newBuilder()
                    .setName("sales").setLocationUri(warehouse).setOwner("hive").setOwnerType("USER")).build());
            save.onCompleted();
            assertThat(databases.await()).isNull();
            // The master's id of the sales database, used as dbId of each table and as the target
            // database of the table mappings.
            long database = json(get("/api/clusters/" + hive1 + "/hive-tables/databases")).findParents("databaseName").stream()
                    .filter(db -> "sales".equals(db.get("databaseName").asText())).findFirst().orElseThrow().get("id").asLong();
            StreamResult<SaveHiveTablesResponse> tables = new StreamResult<>();
            StreamObserver<SaveHiveTablesRequest> saveTables = HiveTableServiceGrpc.newStub(channel).saveHiveTables(tables);
            SaveHiveTablesRequest.Builder request = SaveHiveTablesRequest.newBuilder().setManagedClusterId(cluster);
            // Three tables, customers and events external and orders managed, sent in one request;
            // only events has a partition, with its own location under the table's folder.
            for (String[] table : new String[][]{{"customers", "EXTERNAL_TABLE"}, {"orders", "MANAGED_TABLE"}, {"events", "EXTERNAL_TABLE"}}) {
                HiveTable.Builder hiveTable = HiveTable.newBuilder().setLocationUri(warehouse + table[0])
                        .setGeneralInfo(GeneralInfo.newBuilder().setTblName(table[0]).setDbId(database))
                        .setTableInfo(TableInfo.newBuilder().setTblType(table[1]))
                        .setCreateStatement("CREATE TABLE `sales`.`%s`(`id` int)\nLOCATION\n  '%s'".formatted(table[0], warehouse + table[0]));
                if (table[0].equals("events")) {
                    hiveTable.setPartitionInfo(PartitionInfo.newBuilder().setPartitioned(true).setPartitionKey("dt")
                            .addPartitions(PartitionEntry.newBuilder().setPartitionSpec("dt=2024-01-01").setLocationUri(warehouse + "events/dt=2024-01-01")));
                }
                request.addHiveTables(hiveTable);
            }
            saveTables.onNext(request.build());
            saveTables.onCompleted();
            assertThat(tables.await()).isNull();

            // their folders and the folders they move to; a plan of the cluster onto itself maps both
            JsonNode folders = json(post("/api/clusters/" + hive1 + "/hdfs-locations/folders", """
                    {"paths":["/warehouse/sales.db/customers","/warehouse/sales.db/orders","/warehouse/sales.db/events",
                              "/moved/customers","/moved/orders","/moved/events"]}"""));
            // Lists the tables of sales; the ids under content go into the label and the table
            // mappings.
            JsonNode tableIds = json(get("/api/clusters/" + hive1 + "/hive-tables/sales"));
            long labelId = json(post("/api/clusters/" + hive1 + "/labels", "{\"labelName\":\"sales\"}")).get("id").asLong();
            // findValues gives a list of JsonNodes whose toString is a JSON array, e.g. [5, 6, 7];
            // the first three folders are taken as the sources, so this relies on the folders
            // coming back in request order.
            json(put("/api/clusters/" + hive1 + "/labels/" + labelId + "/add", "{\"hiveTableIds\":%s,\"hdfsLocationIds\":%s}"
                    .formatted(tableIds.get("content").findValues("id"), List.of(folders.get(0).get("id"), folders.get(1).get("id"), folders.get(2).get("id")))));
            // The plan has hive-1 as both source and target.
            long plan = json(post("/api/plans", """
                    {"sourceServerId":%d,"sourceClusterId":"hive-1","targetServerId":%d,"targetClusterId":"hive-1",
                     "transitionTypeId":"PRIVATE_CLOUD_BASE_MIGRATION","name":"Hive storage","additionalRequestProperties":{"selectedLabels":"sales"}}
                    """.formatted(serverId, serverId))).get("id").asLong();
            // Each list is a JSON array without its brackets: the first entry gets no comma, each
            // later one a leading comma.
            StringBuilder folderMappings = new StringBuilder();
            StringBuilder tableMappings = new StringBuilder();
            for (String table : List.of("customers", "orders", "events")) {
                folderMappings.append(folderMappings.isEmpty() ? "" : ",").append("""
                        {"sourcePath":"/warehouse/sales.db/%s","sourceRoleType":"HDFS_DATA","targetRoleType":"HDFS_DATA","targetPath":"/moved/%s"}
                        """.formatted(table, table));
                // Each table maps onto the same sales database; its id is found by matching its
                // name among the listed tables.
                tableMappings.append(tableMappings.isEmpty() ? "" : ",").append("""
                        {"sourceTableId":%d,"sourceTableRoleType":"HIVE_TABLE_DATA","targetDatabaseId":%d,"targetTableRoleType":"HIVE_TABLE_DATA"}
                        """.formatted(tableIds.get("content").findParents("tableName").stream()
                        .filter(t -> table.equals(t.get("tableName").asText())).findFirst().orElseThrow().get("id").asLong(), database));
            }
            // Folder mappings go to the plan's structure mapping, table mappings to its metadata
            // mapping.
            json(post("/api/plans/" + plan + "/structure-mapping", "{\"newMappingRequests\":[" + folderMappings + "]}"));
            json(post("/api/plans/" + plan + "/metadata/mapping", "{\"databaseTableMappings\":[" + tableMappings + "]}"));
            long execution = json(post("/api/executions", """
                    {"planId":%d,"name":"Hive storage","additionalRequestProperties":{"createRMPolicies":[{"selectedLabelNames":["sales"]}]}}
                    """.formatted(plan))).get("id").asLong();

            // the data replicated (the user completes those steps), the target's agent is sent both Hive migrations
            startStep(execution, "Create the Hive tables on the target");
            awaitCommand(cluster, "HIVE_SCHEMA_ONLY_MIGRATION");
            // This call also completes the schema step, which is not COMPLETED after being
            // started, before it starts the move.
            startStep(execution, "Move the Hive tables to their new storage");
            awaitCommand(cluster, "HIVE_STORAGE_MIGRATION");

            // and asks the master for them: on the same cluster no table is created, the three are moved
            HiveMigrationServiceGrpc.HiveMigrationServiceBlockingStub hive = HiveMigrationServiceGrpc.newBlockingStub(channel);
            // The schema-only stream has no messages: with source and target the same cluster, no
            // table is to be created.
            assertThat(hive.getSchemaOnlyMigrations(GetSchemaOnlyMigrationsRequest.newBuilder().setTransitionId(execution).build())).isExhausted();
            // Takes the first migration of the first streamed message; it holds all three tables.
            StorageMigration storage = hive.getStorageMigrations(GetStorageMigrationsRequest.newBuilder().setTransitionId(execution).build())
                    .next().getStorageMigrations(0);
            String moved = "hdfs://nn1:8020/moved/";
            assertThat(storage.getTablesToMigrateList()).extracting(t -> t.getHiveTable().getGeneralInfo().getTblName(), HiveTableToMigrate::getNewLocationUri)
                    .containsExactlyInAnyOrder(tuple("customers", moved + "customers"), tuple("orders", moved + "orders"), tuple("events", moved + "events"));
            // The partition of events follows its table: its location moves from under the
            // warehouse events folder to under /moved/events.
            assertThat(storage.getTablesToMigrateList()).flatExtracting(t -> t.getHiveTable().getPartitionInfo().getPartitionsList())
                    .extracting(PartitionEntry::getLocationUri).containsExactly(moved + "events/dt=2024-01-01");
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** Saves a cluster of the agent's cluster-manager server as the agent registers it. */
    private ManagedClusterId saveManagedCluster(String clusterId, String type, String version, String hdfsNamespace,
                                                String... services) throws Exception {
        // Source type, current version and source version all get the type string, and the runtime
        // version gets the version argument; security is non-Kerberized for each cluster.
        ClusterDetails.Builder details = ClusterDetails.newBuilder().setSourceTypeId(type).setCurrentVersion(type).setSourceVersion(type)
                .setRuntimeVersion(version).setHdfsNamespace(hdfsNamespace).setSecurity(ClusterSecurity.newBuilder().setKerberized(false));
        for (String service : services) {
            // Each service is named and run by its name in lower case, e.g. HIVE gives name hive
            // and user hive.
            details.addServices(ClusterService.newBuilder().setName(service.toLowerCase()).setType(service).setProcessUserName(service.toLowerCase()));
        }
        ManagedChannel channel = InProcessChannelBuilder.forName(GRPC).directExecutor().build();
        try {
            // The server is given by serverId and a URL on the local port cmPort, with class
            // CDP_PVC_BASE whatever the cluster's type; the cluster reports GOOD_HEALTH.
            ManagedClusterServiceGrpc.newBlockingStub(channel).saveManagedCluster(SaveManagedClusterRequest.newBuilder()
                    .setManagedCluster(ManagedCluster.newBuilder()
                            .setClusterServer(ClusterServer.newBuilder().setServerId(serverId).setServerDetails(ClusterServerDetails.newBuilder()
                                    .setServerUrl("http://localhost:%d/".formatted(cmPort)).setSourceTypeClassId("CDP_PVC_BASE")))
                            .setCluster(Cluster.newBuilder().setClusterId(clusterId).setClusterStatus(ClusterStatus.newBuilder().setStatus("GOOD_HEALTH"))
                                    .setClusterDetails(details))).build());
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // The id is built from the arguments, not read from the reply; it relies on serverId set
        // by the first test.
        return ManagedClusterId.newBuilder().setServerId(serverId).setClusterId(clusterId).build();
    }

    /** Completes the execution's steps before the named one, as the user does, and starts that one. */
    private void startStep(long execution, String name) throws Exception {
        String actions = "/api/executions/" + execution + "/actions";
        // Walks the steps in list order and skips COMPLETED ones, so a step started by an earlier
        // call is completed this time.
        for (JsonNode step : json(get("/api/executions/" + execution + "/steps"))) {
            if (!"COMPLETED".equals(step.get("state").asText())) {
                // READY is posted without a step id before each step's own action.
                json(post(actions, "{\"action\":\"READY\"}"));
                boolean named = name.equals(step.get("name").asText());
                // E.g. steps A completed, B started earlier and C named: B gets COMPLETE, C gets
                // START and the walk stops; a name no step has completes all the rest and starts
                // nothing.
                json(post(actions, "{\"action\":\"%s\",\"transitionStepId\":%d}".formatted(named ? "START" : "COMPLETE", step.get("id").asLong())));
                if (named) {
                    return;
                }
            }
        }
    }

    // Finds the step by name among the objects of the list that have a name field; a name no step
    // has makes orElseThrow throw NoSuchElementException.
    private long stepId(long execution, String name) throws Exception {
        return json(get("/api/executions/" + execution + "/steps")).findParents("name").stream()
                .filter(step -> name.equals(step.get("name").asText())).findFirst().orElseThrow().get("id").asLong();
    }

    /** Waits until the cluster holds a command of the type, as the master sends it to the cluster's agent. */
    private void awaitCommand(ManagedClusterId cluster, String type) throws Exception {
        // Commands are looked up through the REST view of the cluster and matched by their
        // sourceCommandType.
        String commands = "/api/clusters/" + viewId(cluster.getClusterId()) + "/commands";
        // At most 150 tries, about 30 s.
        for (int i = 0; i < 150 && !json(get(commands)).get("content").findValuesAsText("sourceCommandType").contains(type); i++) {
            Thread.sleep(200);
        }
        // Read once more after the wait so a timeout fails with the list of types in its message.
        assertThat(json(get(commands)).get("content").findValuesAsText("sourceCommandType")).contains(type);
    }

    /**
     * The CDE scan of a cluster as the agent sends it (a service, a virtual cluster and an airflow DAG with a resource
     * it downloaded) with the Git paths of the DAG and the resource, and the target repository's scan; gives the
     * airflow's id.
     */
    private long scanCdeAndRepository(ManagedClusterId cdeCluster, ManagedClusterId repository) throws Exception {
        ManagedChannel channel = InProcessChannelBuilder.forName(GRPC).directExecutor().build();
        try {
            // The CDE scan is a client stream: first the metadata with the service and its virtual
            // cluster, then an airflow batch that refers to them as svc-1 and vc-1.
            StreamResult<SaveCdeScanResultsResponse> scanned = new StreamResult<>();
            StreamObserver<SaveCdeScanResultsRequest> cde = CdeServiceGrpc.newStub(channel).saveCdeScanResults(scanned);
            cde.onNext(SaveCdeScanResultsRequest.newBuilder().setScanMetadata(CdeScanMetadata.newBuilder().setManagedClusterId(cdeCluster)
                    .addCdeServices(CdeServiceMessage.newBuilder().setServiceId("svc-1").setName("cde1").setStatus("ClusterCreationCompleted"))
                    .addCdeVirtualClusters(CdeVirtualClusterMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setName("vc1")
                            .setStatus("AppInstalled"))).build());
            // The airflow daily carries DAG as content and one resource, job.py in pool files, at
            // RESOURCE_ON_AGENT.
            cde.onNext(SaveCdeScanResultsRequest.newBuilder().setAirflowBatch(CdeAirflowBatch.newBuilder()
                    .addCdeAirflows(CdeAirflowMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setName("daily").setDagId("daily")
                            .setCron("@daily").setActive(true).setAirflowVersion("2.7").setDagContent(DAG)
                            .addResourcePools(CdeResourcePoolMessage.newBuilder().setPoolName("files")
                                    .addResources(CdeResourceMessage.newBuilder().setName("job.py").setSize(10)
                                            .setPathToResourceOnAgent(RESOURCE_ON_AGENT))))).build());
            cde.onCompleted();
            // Awaited before the links are saved; the links name the same service, virtual
            // cluster, DAG id, pool and resource.
            assertThat(scanned.await()).isNull();
            // where the agent exported the DAG and its resource
            CdeGitFileLinkServiceGrpc.newBlockingStub(channel).saveCdeGitFileLinks(SaveCdeGitFileLinksRequest.newBuilder()
                    .setManagedClusterId(cdeCluster)
                    .addAirflowLinks(AirflowGitFileLinkMessage.newBuilder().setServiceId("svc-1").setVcId("vc-1").setDagId("daily")
                            .setDagGitPath("/cde1/vc1/dags/daily.py")
                            .addResourceLinks(ResourceGitFileLinkMessage.newBuilder().setPoolName("files").setResourceName("job.py")
                                    .setGitPath("/cde1/vc1/includes/files/job.py"))).build());
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        // the target repository as the agent's git scan reports it: its root first
        assertThat(saveGitHubFiles(GRPC, SaveGitHubScanResultsRequest.newBuilder().setManagedClusterId(repository)
                .setRepoUrl("https://git.example.com/etl-repo.git").setBranch("main")
                .addFiles(GitHubFileMessage.newBuilder().setPath("/etl-repo").setIsDirectory(true))
                .addFiles(GitHubFileMessage.newBuilder().setPath("/etl-repo/README.md").setFileSize(10).setSha("r1")).build())).isNull();
        // Walks the REST listing down from the cluster's services to the virtual cluster to its
        // airflows, taking the first entry at each level, as the scan made one of each for this
        // cluster.
        String cde = "/api/clusters/" + viewId(cdeCluster.getClusterId()) + "/cde-airflows/services";
        long serviceId = json(get(cde)).at("/content/0/id").asLong();
        long vcId = json(get(cde + "/" + serviceId + "/virtual-clusters")).at("/content/0/id").asLong();
        // Returns the master's id of the airflow, the id the mapping calls take.
        return json(get(cde + "/" + serviceId + "/virtual-clusters/" + vcId + "/airflows")).at("/content/0/id").asLong();
    }

    /** Installs the Hive SQL parser stand-in (stubs/scan-tools) that the recheck runs from cma.home. */
    private static void writeParserTool() throws Exception {
        // Placed under cma-tools/hive3-parser-tool in the home folder, the directory whose absence
        // the first recheck reported.
        Path tool = Files.createDirectories(cmaHome.resolve("cma-tools/hive3-parser-tool")).resolve("hive3-parser-tool-standin.jar");
        // Copied from the built stubs module, relative to the working directory; Files.copy fails
        // if the target exists, so this runs once per home folder.
        Files.copy(Path.of("../stubs/scan-tools/target/cma-tools/hive3-parser-tool/hive3-parser-tool-standin.jar"), tool);
    }
}

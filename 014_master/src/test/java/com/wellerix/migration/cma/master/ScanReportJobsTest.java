/*
 * These tests check that scan reports are imported and then browsed, running against one Spring
 * Boot context with the gRPC server in-process and an in-memory H2 database. JUnit runs them in
 * @Order sequence, and they share state. The order-0 test registers a server and a cluster and
 * stores viewId, which every later test uses to build REST paths, so no test can run alone or out
 * of order. Each import test starts a scan command and uploads CSV and markdown reports under an
 * importer type, expecting a null Throwable. It then checks totals, page sizes and keyword filters
 * on the paged endpoints. The last tests push GitHub listings and Ranger policies over the
 * in-process channel, relying on the Hive tables imported earlier.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.stub.StreamObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.PolicyCondition;
import com.wellerix.migration.cma.master_agent.v1.PolicyDetail;
import com.wellerix.migration.cma.master_agent.v1.PolicyResource;
import com.wellerix.migration.cma.master_agent.v1.PolicyScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.RangerServiceDefinition;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;




/**
 * The scan reports an agent uploads (HDFS, Hive, Hive SRE, Oozie, Spark, Hive SQL parser) are imported by their
 * importers through the H2 templates and browsed through the cluster's REST resources with paging and filters.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=scan-report-jobs",
                "spring.datasource.url=jdbc:h2:mem:scanreportjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=scan-report-jobs-test"})
class ScanReportJobsTest extends MasterRestTest {

    // Static, so JUnit fills it once per class before the Spring context and the property source
    // below are created. The Hive SQL test also writes a working file under it.
    @TempDir
    static Path cmaHome;


    // Static because JUnit creates a new instance for each test method, so an instance field set
    // by the order-0 test would be gone in later tests.
    private static String viewId;

    // Runs before the context starts, handing the registry and the temporary home to the inherited
    // startCmServer. What it registers joins the properties fixed in @SpringBootTest.
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        startCmServer(registry, cmaHome);
    }

    @Test
    @Order(0)
    void managesACluster() throws Exception {
        // Registers a server at the inherited cmPort and keeps the id from the response, which the
        // cluster request below needs.
        long serverId = json(post("/api/clusters/servers", """
                {"serverUrl":"http://localhost:%d/","username":"admin","password":"admin","sourceTypeClassId":"CDP_PVC_BASE"}
                """.formatted(cmPort))).get("id").asLong();
        // Creates the managed cluster "Cluster 1" on that server; the returned viewId keys every
        // cluster endpoint used afterwards.
        viewId = json(post("/api/clusters", """
                {"serverId":%d,"clusterId":"Cluster 1","sshSettings":{"sshUser":"root","sshPort":22,"type":"SSH_KEY","sshKey":"key"}}
                """.formatted(serverId))).get("viewId").asText();
    }

    @Test
    @Order(1)
    void importsAndBrowsesHdfsLocations() throws Exception {
        // Twelve columns; every data row below must carry the same count of comma-separated
        // fields.
        String header = "Path,Replication,ModificationTime,AccessTime,PreferredBlockSize,BlocksCount,FileSize,NSQUOTA,DSQUOTA,Permission,UserName,GroupName\n";
        // Four rows: the root, /data and two files under it, sent as fsimage.csv for the HDFS_DATA
        // importer.
        assertThat(upload("HDFS_DATA", Map.of("fsimage.csv", header
                + "/,0,2024-01-02 10:00,1970-01-01 00:00,0,0,0,-1,-1,drwxr-xr-x,hdfs,supergroup\n"
                + "/data,0,2024-01-02 10:05,1970-01-01 00:00,0,0,0,-1,-1,drwxr-xr-x,etl,etl\n"
                + "/data/sales.csv,3,2024-01-02 10:06,2024-01-03 08:00,134217728,1,2048,0,0,-rw-r--r--,etl,etl\n"
                + "/data/orders.csv,3,2024-01-02 10:07,2024-01-03 08:00,134217728,1,4096,0,0,-rw-r--r--,etl,etl\n"))).isNull();

        // With 4 rows and pageSize=2, totalElements still reports 4 while content holds only 2,
        // which separates the page from the total.
        JsonNode page = json(get("/api/clusters/" + viewId + "/hdfs-locations?pageSize=2"));
        assertThat(page.at("/page/totalElements").asInt()).isEqualTo(4);
        assertThat(page.get("content")).hasSize(2);
        // Only /data/sales.csv contains "sales", so the keyword filter must leave exactly one row.
        JsonNode sales = json(get("/api/clusters/" + viewId + "/hdfs-locations?keyword=sales")).get("content");
        assertThat(sales.findValuesAsText("path")).containsExactly("/data/sales.csv");
        assertThat(sales.get(0).get("fileSize").asLong()).isEqualTo(2048);

        // a new scan updates a known path in place
        assertThat(upload("HDFS_DATA", Map.of("fsimage.csv", header
                + "/data/sales.csv,3,2024-02-02 10:06,2024-02-03 08:00,134217728,2,8192,0,0,-rw-r--r--,etl,etl\n"))).isNull();
        // Same id but fileSize 8192 instead of 2048: the second scan changed the existing row
        // keyed by its path rather than adding another.
        JsonNode rescanned = json(get("/api/clusters/" + viewId + "/hdfs-locations?keyword=sales")).get("content");
        assertThat(rescanned.get(0).get("id")).isEqualTo(sales.get(0).get("id"));
        assertThat(rescanned.get(0).get("fileSize").asLong()).isEqualTo(8192);
    }

    @Test
    @Order(2)
    void importsHiveTablesAndTheirSreFindings() throws Exception {
        // Three tables in two databases. The unpartitioned rows leave PKEY_NAME and
        // PARTITION_COUNT empty.
        assertThat(upload("HIVE_TABLE", Map.of("hive_ms.csv",
                "DB_NAME,TBL_NAME,TBL_TYPE,IS_PARTITIONED,PKEY_NAME,PARTITION_COUNT,DB_LOCATION_URI,LOCATION\n"
                        + "sales,orders,MANAGED_TABLE,true,day,12,hdfs://ns1/warehouse/sales.db,hdfs://ns1/warehouse/sales.db/orders\n"
                        + "sales,returns,EXTERNAL_TABLE,false,,,hdfs://ns1/warehouse/sales.db,hdfs://ns1/ext/returns\n"
                        + "hr,people,MANAGED_TABLE,false,,,hdfs://ns1/warehouse/hr.db,hdfs://ns1/warehouse/hr.db/people\n"))).isNull();

        JsonNode tables = json(get("/api/clusters/" + viewId + "/hive-tables?pageSize=2"));
        assertThat(tables.at("/page/totalElements").asInt()).isEqualTo(3);
        assertThat(tables.get("content")).hasSize(2);
        // Lists the tables of database sales in any order; hr.people must not appear.
        assertThat(json(get("/api/clusters/" + viewId + "/hive-tables/sales")).findValuesAsText("tableName"))
                .containsExactlyInAnyOrder("orders", "returns");
        // Uses contains rather than an exact match, so other database names in the listing do not
        // fail it.
        assertThat(json(get("/api/clusters/" + viewId + "/hive-tables/databases")).findValuesAsText("databaseName")).contains("sales", "hr");

        // A LinkedHashMap keeps the report files in the order they are put, which Map.of does not
        // promise.
        Map<String, String> sre = new LinkedHashMap<>();
        sre.put("small_files.csv", "db_name,tbl_name,partition,path,dir_count,file_count,total_size,avg_size\n"
                + "sales,orders,day=1,/warehouse/sales.db/orders/day=1,1,500,5000,10\n");
        sre.put("small_files.md", "Tables with many small files.");
        sre.put("empty_datasets.csv", "db_name,tbl_name,partition,path,dir_count,file_count,type\n"
                + "sales,orders,day=2,/warehouse/sales.db/orders/day=2,1,0,partition\n"
                + "hr,people,,/warehouse/hr.db/people,1,0,table\n");
        sre.put("empty_datasets.md", "Empty tables and partitions.");
        // Two SRE reports, each a CSV of findings paired with a markdown description of the same
        // base name.
        assertThat(upload("HIVE_SRE", sre)).isNull();

        JsonNode orders = json(get("/api/clusters/" + viewId + "/hive-tables?keyword=orders")).get("content");
        // sales.orders appears in small_files (code 1) and empty_datasets (code 3), so its codes
        // are joined as "1,3". hr.people would carry only 3.
        assertThat(orders.get(0).get("sreCode").asText()).isEqualTo("1,3");
        // Findings for code 1 and orders: the description comes from small_files.md and the data
        // holds the single day=1 row.
        JsonNode findings = json(get("/api/clusters/" + viewId + "/hive-sre?sreCode=1&tableName=orders"));
        assertThat(findings.get("description").asText()).isEqualTo("Tables with many small files.");
        assertThat(findings.get("data").findValuesAsText("path")).containsExactly("/warehouse/sales.db/orders/day=1");
        // columnList maps a field of the findings to its display header, here fileCount to
        // "Files".
        assertThat(findings.get("columnList").get("fileCount").asText()).isEqualTo("Files");
        // no table_volumes report (code 2) came, so it has no description: the findings still answer
        assertThat(json(get("/api/clusters/" + viewId + "/hive-sre?sreCode=2&tableName=orders")).get("data")).isEmpty();
    }

    @Test
    @Order(3)
    void importsAndBrowsesOozieJobs() throws Exception {
        // Two definitions: a workflow whose definition cell is quoted, with its inner quotes
        // doubled as CSV requires, and a coordinator with an empty config.
        Map<String, String> report = new LinkedHashMap<>();
        report.put("oozie_job_definitions.csv", "path,type,name,users,runs,definition,config\n"
                + "/apps/etl/workflow.xml,WORKFLOW,etl-wf,etl,42,\"<workflow-app name=\"\"etl-wf\"\"/>\",queue=default\n"
                + "/apps/etl/coordinator.xml,COORDINATOR,etl-coord,etl,7,<coordinator-app/>,\n");
        // The script and path reports link the workflow to a Hive script and a jar. The bundle
        // report further down has a header and no rows.
        report.put("hive_scripts.csv", "workflow_path,hive_sql_path\n/apps/etl/workflow.xml,/apps/etl/load.sql\n");
        report.put("dependent_paths.csv", "workflow_path,dependent_path\n/apps/etl/workflow.xml,/apps/etl/lib/udf.jar\n");
        report.put("workflow_in_coordinator.csv", "coordinator_path,workflow_path\n/apps/etl/coordinator.xml,/apps/etl/workflow.xml\n");
        report.put("coordinator_in_bundle.csv", "bundle_path,coordinator_path\n");
        // All five files go in one OOZIE_WF upload.
        assertThat(upload("OOZIE_WF", report)).isNull();

        // Two definitions at one per page: total 2, content 1.
        JsonNode jobs = json(get("/api/clusters/" + viewId + "/oozie-job-definitions?pageSize=1"));
        assertThat(jobs.at("/page/totalElements").asInt()).isEqualTo(2);
        assertThat(jobs.get("content")).hasSize(1);
        // "coord" selects only the coordinator row, by name or path.
        assertThat(json(get("/api/clusters/" + viewId + "/oozie-job-definitions?keyword=coord")).get("content")
                .findValuesAsText("name")).containsExactly("etl-coord");
        // The Hive script list is built from hive_scripts.csv, so load.sql must show up.
        assertThat(json(get("/api/clusters/" + viewId + "/oozie-job-definitions/hive-sql")).toString()).contains("/apps/etl/load.sql");
        // "load" matches the one script. "coord" matches none, since the script is tied to the
        // workflow path. An unknown label yields an empty list rather than an error.
        assertThat(json(get("/api/clusters/" + viewId + "/oozie-job-definitions/hive-sql?keyword=load"))).hasSize(1);
        assertThat(json(get("/api/clusters/" + viewId + "/oozie-job-definitions/hive-sql?keyword=coord"))).isEmpty();
        assertThat(json(get("/api/clusters/" + viewId + "/oozie-job-definitions/hive-sql?label=999"))).isEmpty();
        // Only the status is checked here.
        assertThat(get("/api/clusters/" + viewId + "/oozie-job-properties").statusCode()).isEqualTo(200);
    }

    @Test
    @Order(4)
    void importsAndBrowsesSparkApplications() throws Exception {
        // Two executions. Only app-1 has metadata and an execution property, whose spark.jars
        // value points at an HDFS jar.
        Map<String, String> report = new LinkedHashMap<>();
        report.put("spark_apps_execution_report.csv", "execution_id,app_names,execution_command,formatted_execution_command,path,file_name,spark_user,spark_version,num_of_execution,job_url\n"
                + "app-1,daily-report,spark3-submit --class Daily /jobs/daily.jar,spark3-submit --class Daily /jobs/daily.jar,/jobs,daily.jar,etl,3.3.2,5,http://history/app-1\n"
                + "app-2,hourly-load,spark3-submit /jobs/hourly.py,spark3-submit /jobs/hourly.py,/jobs,hourly.py,etl,3.3.2,24,http://history/app-2\n");
        report.put("spark_apps_metadata_report.csv", "execution_id,spark_parameters,system_parameters,classpath_entries\n"
                + "app-1,spark.executor.memory=2g,java.version=17,/opt/lib\n");
        report.put("spark_apps_execution_property_report.csv", "execution_id,sequence_id,property_name,property_value,location_type,spark_user\n"
                + "app-1,1,spark.jars,hdfs:///jobs/lib/common.jar,HDFS,etl\n");
        // All three report files go in one SPARK3_APP upload.
        assertThat(upload("SPARK3_APP", report)).isNull();

        // Two executions in total, whatever the page size.
        JsonNode apps = json(get("/api/clusters/" + viewId + "/spark-app-executions?pageSize=1"));
        assertThat(apps.at("/page/totalElements").asInt()).isEqualTo(2);
        // The keyword "hourly" keeps hourly-load and drops daily-report.
        assertThat(json(get("/api/clusters/" + viewId + "/spark-app-executions?keyword=hourly")).toString())
                .contains("hourly-load").doesNotContain("daily-report");
        // the dependent jar became an HDFS location of the cluster
        assertThat(json(get("/api/clusters/" + viewId + "/hdfs-locations?keyword=common.jar")).get("content")
                .findValuesAsText("path")).containsExactly("/jobs/lib/common.jar");
    }

    @Test
    @Order(5)
    void importsAndBrowsesHiveSqlFiles() throws Exception {
        // mapping.csv maps each HDFS script path to a working file path relative to the command's
        // source folder.
        Map<String, String> report = new LinkedHashMap<>();
        report.put("mapping.csv", "path,working_file_path\nhdfs:///apps/etl/load.sql,files/load.sql\n");
        report.put("results.csv", "path,statement,error_message\nhdfs:///apps/etl/load.sql,1,Table not found: sales.gone\n");
        report.put("hive_db_table_resource.csv", "path,database_name,table_name\nhdfs:///apps/etl/load.sql,sales,orders\n");
        // Started explicitly, because the working file has to exist under this execution id before
        // the upload that uses it.
        long executionId = startCommand();
        // Builds data/sources/<sourceId>/<executionId>/files/load.sql, where the relative working
        // path from mapping.csv is appended to the command's folder.
        Path working = cmaHome.resolve("data/sources/" + viewIdSourcePath() + "/" + executionId + "/files/load.sql");
        Files.createDirectories(working.getParent());
        Files.writeString(working, "INSERT INTO sales.orders SELECT * FROM sales.gone;");
        // Uploads as HIVE_WF with the same execution id that named the folder above.
        assertThat(upload(executionId, "HIVE_WF", report)).isNull();

        // One file matches "load"; its HDFS path must appear in the page.
        JsonNode files = json(get("/api/clusters/" + viewId + "/hive-sqls?keyword=load"));
        assertThat(files.at("/page/totalElements").asInt()).isEqualTo(1);
        assertThat(files.toString()).contains("hdfs:///apps/etl/load.sql");
        // A keyword found nowhere gives a total of zero, not an error.
        assertThat(json(get("/api/clusters/" + viewId + "/hive-sqls?keyword=nothing")).at("/page/totalElements").asInt()).isZero();
    }

    @Test
    @Order(6)
    void createsAndBrowsesOzoneVolumesBucketsAndFolders() throws Exception {
        // All Ozone endpoints hang under the cluster's ozone-locations path.
        String ozone = "/api/clusters/" + viewId + "/ozone-locations";
        // Accepts any 2xx status, since only success is being checked.
        assertThat(post(ozone + "/volumes", "{\"name\":\"vol1\",\"owner\":\"etl\"}").statusCode()).isBetween(200, 299);
        JsonNode volumes = json(get(ozone + "/volumes?pageSize=10"));
        assertThat(volumes.get("content").findValuesAsText("name")).containsExactly("vol1");
        // The only volume's id is what the bucket request below has to name.
        long volumeId = volumes.at("/content/0/id").asLong();

        // The bucket is tied to its volume through volumeNamespaceId.
        assertThat(post(ozone + "/buckets", "{\"name\":\"bucket1\",\"volumeNamespaceId\":%d}".formatted(volumeId)).statusCode())
                .isBetween(200, 299);
        JsonNode buckets = json(get(ozone + "/volumes/" + volumeId + "/buckets"));
        assertThat(buckets.get("content")).hasSize(1);
        assertThat(buckets.at("/content/0/name").asText()).isEqualTo("bucket1");
        long bucketId = buckets.at("/content/0/id").asLong();

        // An empty paths list must be rejected with 400.
        HttpResponse<String> noPaths = post(ozone + "/buckets/" + bucketId + "/folders", "{\"paths\":[]}");
        assertThat(noPaths.statusCode()).isEqualTo(400);
        // endsWith lets the check pass whatever prefix the service puts before the created folder
        // path.
        JsonNode folders = json(post(ozone + "/buckets/" + bucketId + "/folders", "{\"paths\":[\"/raw/2024\"]}"));
        assertThat(folders.findValuesAsText("path")).anyMatch(path -> path.endsWith("/raw/2024"));
        // The bucket listing must now include the folder.
        JsonNode listed = json(get(ozone + "/buckets/" + bucketId));
        assertThat(listed.toString()).contains("raw/2024");
    }

    @Test
    @Order(7)
    void browsesTheGitHubFilesAnAgentSaved() throws Exception {
        // Names the cluster by server id 1 and "Cluster 1", expecting these to match the server
        // and cluster created by the order-0 test. The listing holds one directory and two files.
        assertThat(saveGitHubFiles("scan-report-jobs", SaveGitHubScanResultsRequest.newBuilder()
                .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1).setClusterId("Cluster 1"))
                .setRepoUrl("https://git.example.com/etl.git").setBranch("main")
                .addFiles(GitHubFileMessage.newBuilder().setPath("dags").setIsDirectory(true))
                .addFiles(GitHubFileMessage.newBuilder().setPath("dags/daily.py").setFileSize(120).setSha("a1"))
                .addFiles(GitHubFileMessage.newBuilder().setPath("dags/hourly.py").setFileSize(80).setSha("b2")).build())).isNull();
        String github = "/api/clusters/" + viewId + "/github-files";
        JsonNode page = json(get(github + "?pageSize=2"));
        // The directory entry counts too, so three in total with two on the page.
        assertThat(page.at("/page/totalElements").asInt()).isEqualTo(3);
        assertThat(page.get("content")).hasSize(2);
        // Only dags/hourly.py contains "hourly".
        assertThat(json(get(github + "?keyword=hourly")).get("content").findValuesAsText("path")).containsExactly("dags/hourly.py");
    }

    @Test
    @Order(8)
    void browsesTheRangerPoliciesAnAgentSaved() throws Exception {
        // a real Hive service definition and a policy item granting every Hive access run past 255 characters
        List<String> accesses = List.of("select", "update", "create", "drop", "alter", "index", "lock", "all", "read",
                "write", "repladmin", "serviceadmin", "tempudfadmin", "refresh");
        // Turns the fourteen access types into a JSON array of {"type":…,"isAllowed":true}
        // objects, used both in the service definition and in the allow condition.
        String accessesJson = accesses.stream().map("{\"type\":\"%s\",\"isAllowed\":true}"::formatted)
                .collect(Collectors.joining(",", "[", "]"));
        // A hive service definition with five config entries, each with a long value, followed by
        // the access type array.
        String serviceJson = "{\"name\":\"cm_hive\",\"type\":\"hive\",\"configs\":{"
                + Stream.of("username", "password", "jdbc.driverClassName", "jdbc.url", "commonNameForCertificate")
                        .map(key -> "\"%s\":\"value of %s for the service\"".formatted(key, key)).collect(Collectors.joining(","))
                + "},\"accessTypes\":" + accessesJson + "}";
        // Sends one service definition and policy 7, which covers database sales and grants user
        // etl every access in the array.
        savePolicies(SavePoliciesRequest.newBuilder()
                    .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1).setClusterId("Cluster 1"))
                    .addServiceDefinitions(RangerServiceDefinition.newBuilder().setServiceName("cm_hive")
                            .setServiceType("hive").setServiceJson(serviceJson))
                    .addPolicies(Policy.newBuilder().setPolicyId(7)
                            .setPolicyDetail(PolicyDetail.newBuilder().setServiceName("cm_hive").setServiceType("hive")
                                    .setPolicyName("all - database").setIsEnabled(true))
                            .addResources(PolicyResource.newBuilder().setResourceType("database").addValues("sales"))
                            .addAllowConditions(PolicyCondition.newBuilder().addUsers("etl").setAccessesJson(accessesJson)))
                    .build());
        // Reads the first policy on the cluster's policy page.
        JsonNode policy = json(get("/api/clusters/" + viewId + "/ranger-policies")).at("/content/0");
        assertThat(policy.get("policyName").asText()).isEqualTo("all - database");
        // The permissions must be exactly the fourteen access types, in any order.
        assertThat(policy.get("permissions")).extracting(JsonNode::asText).containsExactlyInAnyOrderElementsOf(accesses);
    }

    @Test
    @Order(9)
    void aPolicyOnAnotherTableOfTheDatabaseIsNoIndicatorOfATable() throws Exception {
        // Policy 8 names both database sales and table orders, so it should match only that table.
        savePolicies(SavePoliciesRequest.newBuilder()
                    .setManagedClusterId(ManagedClusterId.newBuilder().setServerId(1).setClusterId("Cluster 1"))
                    .addPolicies(Policy.newBuilder().setPolicyId(8)
                            .setPolicyDetail(PolicyDetail.newBuilder().setServiceName("cm_hive").setServiceType("hive")
                                    .setPolicyName("sales orders").setIsEnabled(true))
                            .addResources(PolicyResource.newBuilder().setResourceType("database").addValues("sales"))
                            .addResources(PolicyResource.newBuilder().setResourceType("table").addValues("orders")))
                    .build());
        // Switches the ranger-policy-migration flag on before the table listings are read.
        put("/api/feature-flags/cma.ranger-policy-migration-enabled", "{\"value\":\"true\"}");
        // The orders row must mention the policy that names it.
        assertThat(get("/api/clusters/" + viewId + "/hive-tables?keyword=orders").body()).contains("sales orders");
        // returns shares database sales but is not the policy's table, so the policy must not
        // appear there.
        assertThat(get("/api/clusters/" + viewId + "/hive-tables?keyword=returns").body()).doesNotContain("sales orders");
    }

    // Makes a client-streaming call: it sends one request, completes the stream, then waits on the
    // StreamResult, whose await must return null. The channel is shut down in finally, waiting up
    // to five seconds even when the assertion fails.
    private static void savePolicies(SavePoliciesRequest request) throws Exception {
        // The name must equal grpc.server.in-process-name in @SpringBootTest. directExecutor runs
        // callbacks on the calling thread.
        ManagedChannel channel = InProcessChannelBuilder.forName("scan-report-jobs").directExecutor().build();
        try {
            StreamResult<SavePoliciesResponse> saved = new StreamResult<>();
            StreamObserver<SavePoliciesRequest> policies = PolicyScanServiceGrpc.newStub(channel).savePolicies(saved);
            policies.onNext(request);
            policies.onCompleted();
            assertThat(saved.await()).isNull();
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    // Takes the first cluster, the only one created here, and joins serverId and clusterId with
    // "_", turning each run of non-word characters into one "_". For example, server 1 with
    // "Cluster 1" gives "1_Cluster_1".
    private String viewIdSourcePath() throws Exception {
        // the managed cluster id the importers put into ${sourceId}
        JsonNode cluster = json(get("/api/clusters")).get(0);
        return cluster.get("serverId").asText() + "_" + cluster.get("clusterId").asText().replaceAll("\\W+", "_");
    }

    // Each call starts a new scan command for the cluster, so every upload that does not pass an
    // id gets its own execution id.
    private long startCommand() throws Exception {
        return startScanCommand(viewId);
    }

    // Starts a fresh command, then uploads the files under it.
    private Throwable upload(String importerType, Map<String, String> files) throws Exception {
        return upload(startCommand(), importerType, files);
    }

    // Passes the in-process channel name to the inherited four-argument upload, whose Throwable
    // the tests expect to be null.
    private Throwable upload(long executionId, String importerType, Map<String, String> files) throws Exception {
        return upload("scan-report-jobs", executionId, importerType, files);
    }
}

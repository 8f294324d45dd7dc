/*
 * Starts two cluster-manager servers and a control-plane server once for the class. One long test
 * then drives a data transition, a workload transition and a second data transition to the dh-etl
 * cluster through plugin and core REST paths. The callbacks passed to startClusterManager shape
 * each model before it is served: the first becomes a 6.3.4 cluster with one activated parcel and
 * is kept in cdh, and the second is renamed dh-etl and given a Livy gateway group. The second
 * server's URL becomes the CM-API endpoint in the control plane's datahub entry. Repositories are
 * used directly to seed HDFS locations and to plant a plain-text password, and the live cdh model
 * is edited later so that a policy refresh can see a replication run.
 */
package com.wellerix.migration.cma.plugins.pc;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.cdp.standin.ControlPlaneStandIn;
import com.wellerix.migration.cma.CmaApi;
import com.wellerix.migration.cma.plugins.PluginJobsTestBase;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.core.sources.scan.data.hdfs.HdfsLocationRepository;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingRepository;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingService;
import com.wellerix.stubs.cmserver.model.Cluster;
import com.wellerix.stubs.cmserver.model.Parcel;
import com.wellerix.stubs.cmserver.model.Replication;
import com.wellerix.stubs.cmserver.model.RoleConfigGroup;
import com.wellerix.stubs.cmserver.model.Service;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The l2pc plugin (CDH to CDP Public Cloud) on a transition made as a new user makes it: a CDH 6
 * source on the cluster-manager stand-in with a labelled HDFS location, a Data Hub target on the
 * control-plane stand-in (the source registered as a classic cluster there), then the transition's
 * steps run through Ansible, its replication policies, their definitions and statuses, the Oozie
 * export, the Hive SRE of a scanned source, a label and an SRE code that do not exist, and the other
 * plugin's API refused; then a workload transition of the scanned Oozie workflow and Spark application,
 * the Data Hub's cluster manager (a second stand-in) read as the workload user.
 */
class PcPluginJobTest extends PluginJobsTestBase {

    /**
     * The same identifier is used as the environment's crn and as the dh-etl entry's
     * environmentCrn, which ties the cluster to the prod environment.
     */
    private static final String ENVIRONMENT_CRN = "crn:cdp:environments:us-west-1:acc:environment:prod";
    /**
     * These are set in the static setup and read by the test: the control plane for its port and
     * recorded policies, cmUrl for the source, and cdh as the model object still served by the
     * first server.
     */
    private static ControlPlaneStandIn controlPlane;
    private static String cmUrl;
    private static Cluster cdh;

    @Autowired
    private HdfsLocationRepository hdfsLocationRepository;

    @Autowired
    private TransitionUserSettingRepository transitionUserSettingRepository;

    @Autowired
    private TransitionUserSettingService transitionUserSettingService;

    @BeforeAll
    static void startStandIns() throws Exception {
        // The callback runs on the loaded model before the server starts. Setting the full version
        // and an ACTIVATED parcel is what makes the source report CDH6 below.
        cmUrl = startClusterManager(model -> {
            cdh = model.getClusters().get(0);
            cdh.setFullVersion("6.3.4");
            Parcel parcel = new Parcel();
            parcel.setProduct("CDH");
            parcel.setVersion("6.3.4-1.cdh6.3.4.p0.6626826");
            parcel.setStage("ACTIVATED");
            cdh.setParcels(List.of(parcel));
        });
        // The first model cluster is renamed so that its name matches the datahub entry's
        // clusterName.
        String datahubCmUrl = startClusterManager(model -> {
            model.getClusters().get(0).setName("dh-etl");
            Service livy = new Service();
            livy.setName("livy");
            livy.setType("LIVY_FOR_SPARK3");
            RoleConfigGroup gateway = new RoleConfigGroup();
            gateway.setName("livy_for_spark3-GATEWAY-BASE");
            livy.getRoleConfigGroups().add(gateway);
            model.getClusters().get(0).getServices().add(livy);
        });
        // Port 0 asks for a free port. The state tree is filled with one environment, one datahub
        // and one classic cluster before start is called.
        controlPlane = new ControlPlaneStandIn(0, null, Map.of());
        controlPlane.getState().withArray("environments").add(MAPPER.readTree("""
                {"environmentName":"prod","crn":"%s","status":"AVAILABLE","cloudPlatform":"AWS"}""".formatted(ENVIRONMENT_CRN)));
        // The CM-API endpoint is the second server's URL followed by /api, so the application
        // reaches dh-etl's cluster manager through this listing. The HDFS endpoint supplies the
        // HDFS service.
        controlPlane.getState().withArray("datahubs").add(MAPPER.readTree("""
                {"clusterName":"dh-etl","crn":"crn:cdp:datahub:us-west-1:acc:cluster:dh-etl","status":"AVAILABLE",
                 "environmentCrn":"%s","environmentName":"prod","cloudPlatform":"AWS","runtimeVersion":"7.2.18",
                 "instanceGroups":[{"name":"master","instances":[{"fqdn":"dh-etl-master0.example","privateIp":"10.0.0.1"}]}],
                 "endpoints":[{"serviceName":"HDFS","serviceType":"HDFS","serviceUrl":"https://dh-etl.example/hdfs"},
                              {"serviceName":"CM-API","serviceType":"CM-API","serviceUrl":"%s/api"}]}"""
                .formatted(ENVIRONMENT_CRN, datahubCmUrl)));
        // The classic cluster sits in datacenter dc1, which the transition settings name. Its crn
        // later appears in the generated policy file.
        controlPlane.getState().withArray("classicClusters").add(MAPPER.readTree("""
                {"name":"legacy","crn":"crn:cdp:environments:us-west-1:acc:classicCluster:legacy","datacenter":"dc1","address":"127.0.0.1"}"""));
        controlPlane.start();
    }

    @AfterAll
    static void stopStandIns() {
        controlPlane.stop();
    }

    @Test
    void replicationPoliciesAndOozieExportOfAPublicCloudTransition() throws Exception {
        // The source is added with the generic type and comes back as CDH6, derived from the
        // model's version and parcel.
        String viewId = addSource(cmUrl, "CDH", "Cluster 1");
        assertThat(send("GET", "/sources/" + viewId, null).get("sourceTypeId").asText()).isEqualTo("CDH6");
        // The text before the first underscore of the view id is the source server id.
        long sourceServerId = Long.parseLong(viewId.substring(0, viewId.indexOf('_')));
        // The control plane's URL is used as the target server, with the two key strings as its
        // credentials.
        long targetServerId = addTargetServer("CDP_PC", "http://localhost:" + controlPlane.getPort(), "access-key", "private-key");
        addTarget("CDP_PC", targetServerId, "dh-etl");
        // Adding dh-etl as an existing cluster reads its services (HDFS among them) and its
        // environment name prod from the control-plane listing.
        JsonNode datahub = send("POST", "/targets/servers/" + targetServerId + "/clusters", """
                {"targetTypeId":"CDP_PC","targetClusterId":"dh-etl","targetClusterConfig":{"targetClusterCreationDefinitionType":"EXISTING_CLUSTER"}}""");
        assertThat(datahub.get("services").toString()).contains("HDFS");
        assertThat(datahub.get("environmentName").asText()).isEqualTo("prod");
        // the only Data Hub, scanned at its addition and again here, keeps one row per endpoint
        send("POST", "/targets/servers/" + targetServerId + "/clusters/dh-etl/scan", null);
        // The two rows match the HDFS and CM-API endpoints in the listing.
        assertThat(send("GET", "/targets/servers/" + targetServerId + "/clusters/dh-etl/endpoints", null)).hasSize(2);

        // The location is saved directly instead of through a scan, keyed by the source's server
        // id and Cluster 1. Its generated id is used in the label assignment.
        HdfsLocation data = hdfsLocationRepository.saveAndFlush(HdfsLocation.builder()
                .sourceClusterId(new SourceClusterPK(sourceServerId, "Cluster 1")).path("/data").permission("drwxr-xr-x").userName("etl").groupName("etl").fileSize(2048L).build());
        // Label wave1 is created and assigned to this one location. The transition below selects
        // it by name.
        long labelId = send("POST", "/sources/" + viewId + "/labels", "{\"labelName\":\"wave1\",\"color\":\"#ff0000\"}").get("id").asLong();
        send("PUT", "/sources/" + viewId + "/labels/assignments/add", """
                {"labelId":%d,"sourcePK":{"sourceServerId":%d,"sourceClusterId":"Cluster 1"},"hdfsLocationIds":[%d]}"""
                .formatted(labelId, sourceServerId, data.getId()));

        // The settings give the runtime version, the classic cluster's datacenter, and the
        // cloud-storage base path that policy paths are built on.
        long transitionId = send("POST", "/transitions", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"dh-etl",
                 "transitionTypeId":"PUBLIC_CLOUD_DATA_MIGRATION","additionalRequestProperties":{"selectedLabels":"wave1"},
                 "transitionUserSettings":[{"key":"cluster.version","value":"7.2.18"},{"key":"classic.cluster.datacenter","value":"dc1"},
                  {"key":"hdfs_target_cloud_storage_base_path","value":"s3a://bucket/data"}]}"""
                .formatted(sourceServerId, targetServerId)).get("id").asLong();

        String plugin = "/plugins/l2pc/transitions/" + transitionId;
        assertThat(send("GET", plugin + "/policies", null).get("content")).isEmpty();
        // An unknown label is rejected with 400 before any policy is made.
        HttpResponse<String> unknownLabel = call("POST", plugin + "/policies", "{\"selectedLabelNames\":[\"wave9\"]}");
        assertThat(unknownLabel.statusCode()).isEqualTo(400);
        assertThat(unknownLabel.body()).contains("label(s) do not exist");
        // One labelled location gives one policy. Its cloud path is the base path with the source
        // path appended, so /data ends up under the base as /data.
        JsonNode policies = send("POST", plugin + "/policies", "{\"selectedLabelNames\":[\"wave1\"],\"frequencyInSec\":3600}");
        assertThat(policies).hasSize(1);
        assertThat(policies.get(0).get("sourceHdfsPath").asText()).isEqualTo("/data");
        assertThat(policies.get(0).get("cloudStoragePath").asText()).isEqualTo("s3a://bucket/data/data");
        assertThat(send("GET", plugin + "/policies", null).get("content")).hasSize(1);
        // Generation answers 202, and the policy file under the transition's data folder must
        // contain the policy name and the classic cluster's crn.
        assertThat(call("POST", plugin + "/policies/generate", null).statusCode()).isEqualTo(202);
        assertThat(root.resolve("data/transitions/" + transitionId + "/rm-policies/hdfs-policies.json")).content()
                .contains(policies.get(0).get("name").asText()).contains("crn:cdp:environments:us-west-1:acc:classicCluster:legacy");
        // the steps submit the policy to the control plane and wait until it ends: it is marked COMPLETED
        assertThat(runSteps(transitionId)).containsExactly("Check the source cluster hosts", "Create the HDFS replication policies",
                "Create the Hive replication policies", "Wait for the replication policies");
        // The control plane recorded exactly one policy, and its status is SUCCEEDED.
        assertThat(controlPlane.getState().get("policies")).singleElement()
                .satisfies(policy -> assertThat(policy.get("status").asText()).isEqualTo("SUCCEEDED"));
        assertThat(send("GET", plugin + "/policies", null).at("/content/0/rmPolicyState").asText()).isEqualTo("COMPLETED");
        // the source cluster manager ran the policy: its last run gives the policy's state
        Replication replication = new Replication();
        // The replication takes the policy's name as its display name and gets one successful run.
        // It is added to the HDFS service of the live cdh model, so the refresh below reads it
        // from the running server.
        replication.setDisplayName(policies.get(0).get("name").asText());
        Replication.Run run = new Replication.Run();
        run.setSuccess(true);
        replication.getHistory().add(run);
        cdh.getServices().stream().filter(service -> service.getType().equals("HDFS")).findFirst().orElseThrow().getReplications().add(replication);
        send("POST", plugin + "/policies/refresh-status", null);
        JsonNode refreshed = send("GET", plugin + "/policies", null).get("content").get(0);
        assertThat(refreshed.get("rmPolicyState").asText()).isEqualTo("COMPLETED");
        assertThat(call("POST", plugin + "/oozie-export/export", null).statusCode()).isEqualTo(200);
        // The same transition id under the am2cm plugin path is refused with 403.
        assertThat(call("GET", "/plugins/am2cm/transitions/" + transitionId + "/configs", null).statusCode()).isEqualTo(403);

        // Hive SRE of the transition's source, from a cluster scan with the SRE tool installed
        CmaApi.installScanTools(root);
        // the workflow's action names its name node, and its job configuration holds a capitalised path on it
        Path model = root.resolve("cma-tools/scan-model.json");
        // String.replace changes every occurrence: each prepare element gets a name-node element
        // before it, and each closing property gains an input property after it, whose path has a
        // capital S.
        Files.writeString(model, Files.readString(model).replace("<prepare>", "<name-node>${nameNode}</name-node><prepare>")
                .replace("</value></property>", "</value></property><property><name>input</name><value>hdfs://node1:8020/data/Sales</value></property>"));
        CmaApi api = new CmaApi(port);
        // The version scan from adding the source must end before the cluster scan starts. The
        // cluster scan's setting is tied to CDH6, the detected source type.
        api.waitForEnd("/api/sources/" + viewId + "/commands", "COMPONENT_VERSION_SCAN");
        send("POST", "/sources/" + viewId + "/commands/start", """
                {"sourceCommandTypeId":"CLUSTER_SCAN","sourceCommandUserSettings":[
                 {"sourceCommandTypeId":"CLUSTER_SCAN","sourceTypeId":"CDH6","key":"ansible_fork_num","value":"5"}]}""");
        JsonNode scan = api.waitForEnd("/api/sources/" + viewId + "/commands", "CLUSTER_SCAN");
        assertThat(scan.get("state").asText()).as(scan.toString()).isEqualTo("COMPLETED");
        // Hive SRE data is read through the plugin path for the transition. Code 99 gives an error
        // status, and the message names the code.
        JsonNode sre = send("GET", "/plugins/l2pc/transitions/" + transitionId + "/hive-sre?tableName=orders&sreCode=1", null);
        assertThat(sre.toString()).contains("/warehouse/sales.db/orders/day=1").contains("less than 64 MB");
        HttpResponse<String> unknownCode = call("GET", "/plugins/l2pc/transitions/" + transitionId + "/hive-sre?tableName=orders&sreCode=99", null);
        assertThat(unknownCode.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(unknownCode.body()).contains("Could not load Hive SRE with code: 99");

        // a workload transition of the scanned Oozie workflow and Spark application
        long wave2 = send("POST", "/sources/" + viewId + "/labels", "{\"labelName\":\"wave2\",\"color\":\"#00ff00\"}").get("id").asLong();
        send("PUT", "/sources/" + viewId + "/labels/assignments/add", """
                {"labelId":%d,"sourcePK":{"sourceServerId":%d,"sourceClusterId":"Cluster 1"},
                 "oozieJobDefinitionPaths":["/user/etl/wf/workflow.xml"],"sparkExecutionIds":["app-001"]}""".formatted(wave2, sourceServerId));
        long workloads = send("POST", "/transitions", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"dh-etl",
                 "transitionTypeId":"PUBLIC_CLOUD_WORKLOAD_MIGRATION","additionalRequestProperties":{"selectedLabels":"wave2"},
                 "transitionUserSettings":[{"key":"cluster.version","value":"7.2.18"},{"key":"classic.cluster.datacenter","value":"dc1"},
                  {"key":"workload_user","value":"admin"},{"key":"workload_password","value":"admin"},{"key":"hdfs_target_cloud_storage_base_path","value":"s3a://bucket/data"}]}"""
                .formatted(sourceServerId, targetServerId)).get("id").asLong();
        assertThat(send("GET", "/transitions/" + workloads + "/configurations/oozie-job-definitions/paths", null).toString())
                .contains("/user/etl/wf/workflow.xml");
        // The Spark command's jar path is moved onto the cloud base path, and an unknown execution
        // id gives 404.
        assertThat(send("GET", "/transitions/" + workloads + "/configurations/spark-app-executions/app-001", null).get("targetCommand").asText())
                .contains("s3a://bucket/data/user/etl/jars/sales.jar");
        assertThat(call("GET", "/transitions/" + workloads + "/configurations/spark-app-executions/app-009", null).statusCode()).isEqualTo(404);
        assertThat(call("POST", "/plugins/l2pc/transitions/" + workloads + "/oozie-export/export", null).statusCode()).isEqualTo(200);
        // In the exported job.properties, the capitalised input path is rewritten onto the base,
        // and the colon after s3a is escaped with a backslash, as the properties format writes it.
        assertThat(root.resolve("data/transitions/" + workloads + "/oozie-export/user/etl/wf/job.properties")).content().contains("nameNode=")
                .contains("input=s3a\\://bucket/data/data/Sales");
        assertThat(root.resolve("data/transitions/" + workloads + "/oozie-export/user/etl/wf/workflow.xml")).content().contains("workflow-app");
        // the workload password stored in plain text, as before credentials: the start's move makes it a credential
        TransitionUserSetting password = transitionUserSettingRepository.getByTransitionIdAndSettingKey(workloads, "workload_password");
        // Saving through the repository leaves the password in plain text. The service's move then
        // has to turn it into a credentials reference.
        password.setSettingValue("admin");
        transitionUserSettingRepository.saveAndFlush(password);
        transitionUserSettingService.moveExistingTransitionUserSettingsToCredentials();
        assertThat(transitionUserSettingRepository.getByTransitionIdAndSettingKey(workloads, "workload_password").getSettingValue())
                .startsWith("cma::credentials::");

        // a location under two labels of one transition is one result, counted once
        HdfsLocation staging = hdfsLocationRepository.saveAndFlush(HdfsLocation.builder()
                .sourceClusterId(new SourceClusterPK(sourceServerId, "Cluster 1")).path("/staging").permission("drwxr-xr-x").userName("etl").groupName("etl").fileSize(1024L).build());
        for (String name : List.of("wave3", "wave4")) {
            long id = send("POST", "/sources/" + viewId + "/labels", "{\"labelName\":\"%s\",\"color\":\"#0000ff\"}".formatted(name)).get("id").asLong();
            send("PUT", "/sources/" + viewId + "/labels/assignments/add", """
                    {"labelId":%d,"sourcePK":{"sourceServerId":%d,"sourceClusterId":"Cluster 1"},"hdfsLocationIds":[%d]}"""
                    .formatted(id, sourceServerId, staging.getId()));
        }
        // This transition selects labels through createRMPolicies, naming both wave3 and wave4 in
        // a single entry.
        long both = send("POST", "/transitions", """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"dh-etl",
                 "transitionTypeId":"PUBLIC_CLOUD_DATA_MIGRATION","additionalRequestProperties":{"createRMPolicies":[{"selectedLabelNames":["wave3","wave4"]}]},
                 "transitionUserSettings":[{"key":"cluster.version","value":"7.2.18"},{"key":"classic.cluster.datacenter","value":"dc1"},
                  {"key":"hdfs_target_cloud_storage_base_path","value":"s3a://bucket/data"}]}"""
                .formatted(sourceServerId, targetServerId)).get("id").asLong();
        // With pageSize=1 and the transition filter, one path and a total of 1 show that the
        // location is not repeated once per label.
        JsonNode locations = send("GET", "/sources/" + viewId + "/hdfs-locations?pageSize=1&transitionId=" + both, null);
        assertThat(locations.get("content")).extracting(l -> l.get("path").asText()).containsExactly("/staging");
        assertThat(locations.at("/page/totalElements").asLong()).isEqualTo(1);
    }
}

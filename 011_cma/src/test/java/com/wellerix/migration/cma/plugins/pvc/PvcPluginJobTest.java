/*
 * Drives one plugin migration end to end over HTTP against a cluster manager started by the base
 * class, with the same manager URL registered as both the source view and the target server. An
 * HDFS location is saved straight into the repository and then labelled, so that a transition can
 * select it by label. The transition is requested twice from one template. The first request names
 * a label that was never created and must be refused. The second names the real label, and the
 * test checks the versions, the target view id and the single step that runs.
 */
package com.wellerix.migration.cma.plugins.pvc;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.plugins.PluginJobsTestBase;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.core.sources.scan.data.hdfs.HdfsLocationRepository;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The pvc plugin: one cluster manager is the source (CDP Private Cloud Base) and the target (CDP
 * Private Cloud) of a migration of a labelled HDFS location; a label that does not exist is refused.
 */
class PvcPluginJobTest extends PluginJobsTestBase {

    @Autowired
    private HdfsLocationRepository hdfsLocationRepository;

    @Test
    void createsAPrivateCloudMigrationOfTheLabelledData() throws Exception {
        String cmUrl = startClusterManager(model -> { });
        String viewId = addSource(cmUrl, "CDP_PVC_BASE", "Cluster 1");
        // The source server id is the part of the view id before the first underscore, so a view
        // id of 7_Cluster_1 gives 7.
        long sourceServerId = Long.parseLong(viewId.substring(0, viewId.indexOf('_')));
        long targetServerId = addTargetServer("CDP_PVC", cmUrl, "admin", "admin");
        // the target cluster is added, the target itself is first made by the transition
        send("POST", "/targets/servers/" + targetServerId + "/clusters", """
                {"targetTypeId":"CDP_PVC","targetClusterId":"Cluster 2","targetClusterConfig":{"targetClusterCreationDefinitionType":"EXISTING_CLUSTER"}}""");

        // Saving and flushing gives the location its generated id, which the label assignment
        // below needs. The SourceClusterPK uses the same server id and cluster name that the
        // transition request sends.
        HdfsLocation data = hdfsLocationRepository.saveAndFlush(HdfsLocation.builder()
                .sourceClusterId(new SourceClusterPK(sourceServerId, "Cluster 1")).path("/warehouse")
                .permission("drwxr-xr-x").userName("hive").groupName("hive").fileSize(0L).build());
        // The id from the label creation response goes into the assignment, and the assignment
        // names the location by its saved id.
        long labelId = send("POST", "/sources/" + viewId + "/labels", "{\"labelName\":\"first-wave\",\"color\":\"#00ff00\"}").get("id").asLong();
        send("PUT", "/sources/" + viewId + "/labels/assignments/add", """
                {"labelId":%d,"sourcePK":{"sourceServerId":%d,"sourceClusterId":"Cluster 1"},"hdfsLocationIds":[%d]}"""
                .formatted(labelId, sourceServerId, data.getId()));

        // The placeholders are filled in order: source server id, target server id, label name.
        // The cluster.version setting is the value checked as targetVersion below.
        String request = """
                {"sourceServerId":%d,"sourceClusterId":"Cluster 1","targetServerId":%d,"targetClusterId":"Cluster 2",
                 "transitionTypeId":"PRIVATE_CLOUD_MIGRATION","additionalRequestProperties":{"selectedLabels":"%s"},
                 "transitionUserSettings":[{"key":"cluster.version","value":"1.5.4"},{"key":"hdfs_target_base_path","value":"/migrated"}]}""";
        // call keeps the raw response, so the status and body of a refused request can be checked.
        HttpResponse<String> unknownLabel = call("POST", "/transitions", request.formatted(sourceServerId, targetServerId, "second-wave"));
        assertThat(unknownLabel.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(unknownLabel.body()).contains("second-wave");

        JsonNode transition = send("POST", "/transitions", request.formatted(sourceServerId, targetServerId, "first-wave"));
        assertThat(transition.get("targetVersion").asText()).isEqualTo("1.5.4");
        assertThat(transition.get("sourceVersion").asText()).isEqualTo("CDP 7.1.9");
        // The target view id is the server id joined by an underscore to the cluster name with its
        // space turned into an underscore: server 3 and Cluster 2 give 3_Cluster_2.
        assertThat(send("GET", "/transitions/" + transition.get("id").asLong(), null).get("targetViewId").asText())
                .isEqualTo(targetServerId + "_Cluster_2");
        assertThat(runSteps(transition.get("id").asLong())).containsExactly("Check the source cluster hosts");
    }
}

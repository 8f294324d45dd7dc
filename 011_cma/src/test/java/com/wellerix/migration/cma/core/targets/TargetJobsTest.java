/*
 * Walks the target workflow in one ordered test through the base class helpers. It adds and edits
 * a server, rejects an unknown cluster, creates a target with user settings, and checks the stored
 * form of the SSH key setting both after the service writes it and after a raw repository write is
 * migrated. It adds, scans and targets a second cluster and removes it again, awaits the first
 * target's version scan and reads its output, and finally deletes the first target and checks that
 * its credentials are gone. The repository and service are injected so the test can inspect and
 * plant stored setting values directly.
 */
package com.wellerix.migration.cma.core.targets;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wellerix.migration.cma.LegacyServerJobsTestBase;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSettingPK;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingRepository;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingService;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Targets as a new user meets them, against the cluster-manager stand-in: a server with its two
 * clusters, its settings updated, a target with SSH key and user settings (the password setting kept as a credential,
 * also when an older plain value is moved at start), a second cluster added and scanned and made a
 * target with settings of its own, target commands, a mistaken cluster name and the deletion of a target with its credentials.
 */
class TargetJobsTest extends LegacyServerJobsTestBase {

    @Autowired
    private TargetUserSettingRepository targetUserSettingRepository;
    @Autowired
    private TargetUserSettingService targetUserSettingService;

    @Test
    void managesTargetsTheirClustersSettingsAndCommands() throws Exception {
        String cmUrl = startClusterManager(model -> { });
        // The URL is sent with a trailing slash and read back without it, so saving a server
        // strips that slash.
        long serverId = addTargetServer("CDP_PVC_BASE", cmUrl + "/", "admin", "admin");
        assertThat(send("GET", "/targets/servers/" + serverId, null).get("serverUrl").asText()).isEqualTo(cmUrl);
        // The server is fetched as a JSON tree, changed in one field and sent back whole with PUT.
        // Only cmDbName is expected to change.
        ObjectNode server = (ObjectNode) send("GET", "/targets/servers/" + serverId, null);
        send("PUT", "/targets/servers", server.put("cmDbName", "scm2").toString());
        assertThat(send("GET", "/targets/servers/" + serverId, null).get("cmDbName").asText()).isEqualTo("scm2");
        assertThat(send("GET", "/targets/servers/" + serverId + "/clusters", null))
                .extracting(c -> c.get("clusterId").asText()).containsExactlyInAnyOrder("Cluster 1", "Cluster 2");

        // A cluster name the server does not have is rejected with 400, and the message names that
        // cluster.
        HttpResponse<String> unknown = call("POST", "/targets", """
                {"targetTypeId":"CDP_PVC_BASE","targetServerId":%d,"targetClusterId":"Cluster 9","sshSettings":{"sshPort":22,"type":"SSH_KEY"}}"""
                .formatted(serverId));
        assertThat(unknown.statusCode()).isEqualTo(400);
        assertThat(unknown.body()).contains("Cluster 9").contains("not found");

        JsonNode target = send("POST", "/targets", """
                {"targetTypeId":"CDP_PVC_BASE","targetServerId":%d,"targetClusterId":"Cluster 1",
                 "sshSettings":{"sshUser":"cloud","sshPort":22,"sshKey":"KEY-1","autoConfigureSsh":true,"type":"SSH_KEY"},
                 "targetUserSettings":[{"key":"target_ssh_user","value":"etl"},{"key":"target_ssh_key","value":"PEM-1"}]}"""
                .formatted(serverId));
        String viewId = target.get("viewId").asText();
        assertThat(target.get("sshSettings").get("sshKey").asText()).isEqualTo("KEY-1");
        String settings = "/targets/settings?targetServerId=%d&targetClusterId=Cluster%%201".formatted(serverId);
        assertThat(send("GET", settings, null).toString()).contains("\"value\":\"etl\"").contains("\"value\":\"PEM-1\"");
        TargetUserSettingPK keyId = new TargetUserSettingPK(serverId, "Cluster 1", "target_ssh_key");
        // The stored row holds a credentials reference, while the settings endpoint above returned
        // PEM-1 in plain text. Reads therefore resolve the reference back to the value.
        assertThat(targetUserSettingRepository.findById(keyId).orElseThrow().getSettingValue()).startsWith("cma::credentials::");

        // Posting to the same settings path replaces both values, and both new values read back in
        // plain text.
        send("POST", settings, "[{\"key\":\"target_ssh_user\",\"value\":\"etl2\"},{\"key\":\"target_ssh_key\",\"value\":\"PEM-2\"}]");
        assertThat(send("GET", settings, null).toString()).contains("\"value\":\"etl2\"").contains("\"value\":\"PEM-2\"");

        // a plain password left by an older version is moved to the credentials at start
        TargetUserSetting key = targetUserSettingRepository.findById(keyId).orElseThrow();
        // Writing through the repository skips the service, so the row keeps a plain value. The
        // move call below must turn it into a reference again and keep its value readable as
        // PEM-OLD.
        key.setSettingValue("PEM-OLD");
        targetUserSettingRepository.saveAndFlush(key);
        targetUserSettingService.moveExistingTargetUserSettingsToCredentials();
        assertThat(targetUserSettingRepository.findById(keyId).orElseThrow().getSettingValue()).startsWith("cma::credentials::");
        assertThat(send("GET", settings, null).toString()).contains("\"value\":\"PEM-OLD\"");

        // Adding Cluster 2 as an existing cluster already returns its hosts and services, KAFKA
        // among them. A separate scan afterwards returns hosts again.
        JsonNode second = send("POST", "/targets/servers/" + serverId + "/clusters", """
                {"targetTypeId":"CDP_PVC_BASE","targetClusterId":"Cluster 2","targetClusterConfig":{"targetClusterCreationDefinitionType":"EXISTING_CLUSTER"}}""");
        assertThat(second.get("hosts")).isNotEmpty();
        assertThat(second.get("services").toString()).contains("KAFKA");
        assertThat(send("POST", "/targets/servers/" + serverId + "/clusters/Cluster%202/scan", null).get("hosts")).isNotEmpty();
        // The second target sends only a user-name setting and no SSH user or key, and that single
        // value is what reads back.
        send("POST", "/targets", """
                {"targetTypeId":"CDP_PVC_BASE","targetServerId":%d,"targetClusterId":"Cluster 2","sshSettings":{"sshPort":22,"type":"SSH_KEY"},
                 "targetUserSettings":[{"key":"target_ssh_user","value":"ops"}]}""".formatted(serverId));
        assertThat(send("GET", "/targets/settings?targetServerId=%d&targetClusterId=Cluster%%202".formatted(serverId), null).toString())
                .contains("\"value\":\"ops\"");
        // a command of the first target is not found (400) under the second one
        long firstCommand = send("GET", "/targets/" + viewId + "/commands", null).at("/content/0/executionId").asLong();
        // The second target's view id is written by hand as the server id, an underscore, and the
        // cluster name with its space replaced by an underscore.
        assertThat(call("GET", "/targets/" + serverId + "_Cluster_2/commands/" + firstCommand + "/output", null).statusCode()).isEqualTo(400);
        send("DELETE", "/targets?targetServerId=%d&targetClusterId=Cluster%%202".formatted(serverId), null);

        // Creating the first target started a version scan, and the helper below waits for it to
        // reach an end state.
        JsonNode scan = waitForVersionScan("/targets/" + viewId + "/commands");
        assertThat(scan.get("state").asText()).as(scan.toString()).isEqualTo("COMPLETED");
        // The command output is the Ansible run log, which must include a PLAY RECAP section.
        assertThat(call("GET", "/targets/" + viewId + "/commands/" + scan.get("executionId").asLong() + "/output", null).body())
                .contains("PLAY RECAP");

        // Deleting the last target removes its view id from the target list and from the
        // credential names.
        send("DELETE", "/targets?targetServerId=%d&targetClusterId=Cluster%%201".formatted(serverId), null);
        assertThat(send("GET", "/targets", null).toString()).doesNotContain(viewId);
        assertThat(send("GET", "/clusters/credentials", null).toString()).doesNotContain("\"name\":\"" + viewId + "\"");
    }

    /**
     * Polls up to 120 times, 500 ms apart (about one minute), and returns the first execution on
     * the first page whose state is COMPLETED, FAILED or CANCELED. The command type is not
     * checked, so any ended execution counts. If none ends in time, it throws an AssertionError
     * instead of waiting forever.
     */
    private JsonNode waitForVersionScan(String executionsPath) throws Exception {
        for (int i = 0; i < 120; i++) {
            for (JsonNode execution : send("GET", executionsPath, null).get("content")) {
                if (List.of("COMPLETED", "FAILED", "CANCELED").contains(execution.get("state").asText())) {
                    return execution;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the version scan did not end");
    }
}

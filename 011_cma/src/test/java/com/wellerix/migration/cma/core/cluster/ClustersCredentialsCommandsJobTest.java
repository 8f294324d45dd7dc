/*
 * Registers one cluster-manager URL twice: its Cluster 1 as a source and its Cluster 2 as a
 * target. It then checks several views over HTTP: the cluster list and its keyword filter, a
 * refresh and a refresh with a wrong type, the stored credentials, the source command types,
 * classes and settings, and the registration of a managed server for the same URL.
 */
package com.wellerix.migration.cma.core.cluster;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.LegacyServerJobsTestBase;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * One cluster manager used as both source and target (two clusters): the clusters list shows both
 * kinds and finds them by keyword, a cluster refreshes, a wrong kind is refused, credentials are
 * listed, the command types, classes and settings are described, and the instance gets its managed
 * server.
 */
class ClustersCredentialsCommandsJobTest extends LegacyServerJobsTestBase {

    @Test
    void listsRefreshesClustersCredentialsCommandsAndInstances() throws Exception {
        // The empty callback leaves the loaded model as it is. The same URL and admin/admin
        // credentials serve both sides.
        String cmUrl = startClusterManager(model -> { });
        addSource(cmUrl, "CDP_PVC_BASE", "Cluster 1");
        long targetServerId = addTargetServer("CDP_PVC_BASE", cmUrl, "admin", "admin");
        addTarget("CDP_PVC_BASE", targetServerId, "Cluster 2");

        JsonNode clusters = send("GET", "/clusters", null);
        // Each entry is reduced to "type:clusterId". The source shows as "Source" and the target
        // as "Destination", and those words are the type names the refresh call accepts.
        assertThat(clusters).extracting(c -> c.get("type").asText() + ":" + c.get("clusterId").asText())
                .contains("Source:Cluster 1", "Destination:Cluster 2");
        // "stream" appears in neither cluster id, yet only Cluster 2 is returned. The filter
        // therefore matches on cluster data beyond the id text.
        assertThat(send("GET", "/clusters?keyword=stream", null)).extracting(c -> c.get("clusterId").asText()).containsExactly("Cluster 2");
        // In the format string %% becomes %, so %%20 ends up as %20, the encoded space in "Cluster
        // 2". The refresh only has to return some non-blank status.
        JsonNode refreshed = send("POST", "/clusters/refresh?type=Destination&serverId=%d&clusterId=Cluster%%202".formatted(targetServerId), null);
        assertThat(refreshed.get("status").asText()).isNotBlank();
        // With the type "Target" instead of "Destination", the server answers 400 and its message
        // names the rejected type.
        HttpResponse<String> wrongKind = call("POST", "/clusters/refresh?type=Target&serverId=%d&clusterId=Cluster%%202".formatted(targetServerId), null);
        assertThat(wrongKind.statusCode()).isEqualTo(400);
        assertThat(wrongKind.body()).contains("Non existing cluster type: Target");

        // The credential entry is named after the cluster-manager URL. The server lookup uses
        // CDP_PVC_BASE as its fallback type and returns the admin user as the access key.
        assertThat(send("GET", "/clusters/credentials", null).toString()).contains("\"name\":\"" + cmUrl + "\"");
        assertThat(send("GET", "/clusters/credentials/servers?serverUrl=%s&fallbackTypeId=CDP_PVC_BASE".formatted(cmUrl), null)
                .get("accessKey").asText()).isEqualTo("admin");

        assertThat(send("GET", "/sources/commands/types", null)).extracting(t -> t.get("id").asText())
                .contains("CLUSTER_SCAN", "COMPONENT_VERSION_SCAN");
        JsonNode classes = send("GET", "/sources/commands/classes?view=FULL", null);
        // With view=FULL, every class lists its command types. The order is fixed as COLLECT then
        // SCAN, and index 1 (SCAN) holds only CLUSTER_SCAN.
        assertThat(classes).extracting(c -> c.get("id").asText()).containsExactly("COLLECT", "SCAN");
        assertThat(classes.get(1).get("sourceCommandTypes")).extracting(t -> t.get("id").asText()).containsExactly("CLUSTER_SCAN");
        // Settings are asked for one command type together with one source type, and must include
        // the fork-number key used when a scan starts.
        assertThat(send("GET", "/sources/commands/settings?commandTypeId=CLUSTER_SCAN&sourceTypeId=CDP_PVC_BASE", null))
                .extracting(s -> s.get("key").asText()).contains("ansible_fork_num");

        // The text block is filled with the cluster-manager URL. The response echoes that URL as
        // the managed server URL, and the instance list then contains it.
        JsonNode instance = send("POST", "/instances/managed-server", """
                {"serverUrl":"%s","username":"admin","password":"admin","sshUser":"root","sshKey":"KEY","sshPort":22}""".formatted(cmUrl));
        assertThat(instance.get("managedServerUrl").asText()).isEqualTo(cmUrl);
        assertThat(send("GET", "/instances", null)).extracting(i -> i.get("managedServerUrl").asText()).contains(cmUrl);
    }
}

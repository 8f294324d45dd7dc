/*
 * Checks two paths of config upload. In the first, a topology file naming a CM blueprint is
 * uploaded to the CM server that WithCmServer provides, and the server's model is inspected. In
 * the second, an update for a cluster the server lacks must raise ToolException.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.client.CMClient;
import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.stubs.cmserver.model.ConfigItem;
import com.wellerix.stubs.cmserver.model.Service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CMConfigUploadTest extends WithCmServer {

    @Test
    void uploadsTheBlueprintConfigsOfEveryTopologyCluster() throws Exception {
        // No password is set on the CMConfig, which is why the upload has to read one from stdin
        // below.
        CMConfig cm = new CMConfig();
        cm.setAuthType(CMAuthType.BASIC);
        cm.setApiUrl(cmUrl + "/api");
        cm.setUsername("admin");
        ClusterDef clusterDef = new ClusterDef("Cluster 1", TestFiles.resource("cm-blueprint.json").toString());
        clusterDef.setCm(cm);
        String topology = dir.resolve("cluster-topology.yml").toString();
        // The topology file must exist before the upload, since CMConfigUpload is given only its
        // path.
        new ClusterDefService().writeClusterDefs(clusterDef, topology, false);
        // the password is asked for on stdin
        System.setIn(new ByteArrayInputStream("admin\n".getBytes(StandardCharsets.UTF_8)));

        // Must run after System.setIn, so the password prompt reads "admin" from the replaced
        // stream.
        new CMConfigUpload(new String[]{"-ct", topology}).upload();

        // orElseThrow fails the test outright if the uploaded model has no service named "hdfs".
        Service hdfs = cmServer.getModel().getClusters().get(0).getServices().stream()
                .filter(service -> service.getName().equals("hdfs")).findFirst().orElseThrow();
        // Collectors.toMap throws on a duplicate config name, so each name must appear at most
        // once on the service.
        Map<String, String> serviceConfig = hdfs.getConfig().getItems().stream()
                .collect(Collectors.toMap(ConfigItem::getName, ConfigItem::getValue));
        assertThat(serviceConfig).containsEntry("dfs_replication", "2").containsKey("core_site_safety_valve");
        // Index 1 relies on the order of role config groups in the server's model. That group must
        // hold exactly one config item, the data directory.
        assertThat(hdfs.getRoleConfigGroups().get(1).getConfig().getItems())
                .extracting(ConfigItem::getName, ConfigItem::getValue)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("dfs_data_dir_list", "/grid/0/dfs"));
    }

    @Test
    void aConfigUpdateTheServerRejectsFails() {
        // no such cluster on the server: it answers 404
        CMClient cmClient = new CMClient(cmUrl + "/api", "admin", "admin", "Cluster 9");
        // The server's 404 reaches the caller as a ToolException rather than as a raw HTTP error.
        assertThatThrownBy(() -> cmClient.updateServiceConfigs("hdfs", Map.of("dfs_replication", "2"), "am2cm service config update"))
                .isInstanceOf(ToolException.class);
    }
}

/*
 * Scans two clusters of the CM server that WithCmServer serves at cmUrl into one topology file,
 * then reads the file back. The first scan uses basic auth with the default API path. The second
 * uses a token with a custom API path and the -a flag. Order matters: the assertions expect the
 * clusters in scan order.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.model.HostTemplate;

import java.util.List;

import org.junit.jupiter.api.Test;

class CMClusterScannerTest extends WithCmServer {

    @Test
    void writesTheTopologyOfTheScannedClusters() throws Exception {
        String topology = dir.resolve("cluster-topology.yml").toString();

        // The first run creates the topology file from scratch.
        new CMClusterScanner(new String[]{"-cm", cmUrl, "-au", "BASIC", "-u", "admin", "-p", "admin",
                "-c", "Cluster 1", "-ct", topology}).scan();
        // With -a the second run adds to the file written above rather than replacing it, so both
        // clusters come back afterwards.
        new CMClusterScanner(new String[]{"-cm", cmUrl, "-au", "KNOX", "-cma", "/cm-api", "-t", "example-token",
                "-c", "Cluster 2", "-ct", topology, "-a"}).scan();

        List<ClusterDef> clusterDefs = new ClusterDefService().readClusterDefs(topology);
        assertThat(clusterDefs).extracting(ClusterDef::getClusterName).containsExactly("Cluster 1", "Cluster 2");
        ClusterDef first = clusterDefs.get(0);
        assertThat(first.getServices()).containsExactly("ZOOKEEPER", "HDFS", "YARN");
        // Cardinalities come back as strings, one per host template, in template order.
        assertThat(first.getHostTemplates()).extracting(HostTemplate::getCardinality).containsExactly("1", "2");
        assertThat(first.getHostTemplates().get(1).getRoleConfigGroupsRefNames())
                .containsExactly("hdfs-DATANODE-BASE", "yarn-NODEMANAGER-BASE");
        // Without -cma the API URL ends in "/api". With "-cma /cm-api" the second cluster gets
        // that path instead, as checked next.
        assertThat(first.getCm().getApiUrl()).isEqualTo(cmUrl + "/api");
        assertThat(clusterDefs.get(1).getCm().getApiUrl()).isEqualTo(cmUrl + "/cm-api");
        assertThat(clusterDefs.get(1).getServices()).containsExactly("ZOOKEEPER", "KAFKA");
    }
}

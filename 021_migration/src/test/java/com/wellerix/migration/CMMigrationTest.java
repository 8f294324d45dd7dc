/*
 * Converts a sample HDP3 blueprint into a deployment template for 7.1.7, then parses the JSON back
 * with Gson. It checks the cluster's services, version and hosts, HDFS role placement, and
 * converted config values. It also checks the two summary files the run writes.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.Cluster;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.Service;
import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMMigrationTest {

    @TempDir
    Path dir;

    @Test
    void convertsBlueprintIntoDeploymentTemplate() throws Exception {
        Path conf = TestFiles.copyConf(dir);
        Path template = dir.resolve("CMDeploymentTemplate.json");

        // The source version, target version, blueprint, output path and copied conf folder are
        // all passed as command-line flags, as the tool's users would pass them.
        new CMMigration(new String[]{"-sv", "HDP3", "-tv", "7.1.7", "-s",
                "-bp", TestFiles.resource("blueprint.json").toString(),
                "-dt", template.toString(), "-cp", conf.toString()}).generateCMTemplate();

        CMDeploymentTemplate result;
        try (Reader reader = Files.newBufferedReader(template)) {
            result = new Gson().fromJson(reader, CMDeploymentTemplate.class);
        }
        Cluster cluster = result.getClusters().get(0);
        // Services are keyed by type. Collectors.toMap would throw if two services shared a type.
        Map<String, Service> services = cluster.getServices().stream().collect(Collectors.toMap(Service::getType, s -> s));
        assertThat(services).containsOnlyKeys("HDFS", "YARN", "ZOOKEEPER");
        assertThat(cluster.getFullVersion()).isEqualTo("7.1.7-1.cdh7.1.7.p78.21656418");
        assertThat(result.getHosts()).hasSize(3);

        Service hdfs = services.get("HDFS");
        // Each DATANODE role points to its host by hostname, one role on each worker.
        assertThat(hdfs.getRoles()).filteredOn(role -> role.getType().equals("DATANODE"))
                .extracting(role -> role.getHostRef().getHostname())
                .containsExactlyInAnyOrder("worker1.example.com", "worker2.example.com");
        assertThat(hdfs.getRoles()).extracting(Role::getType).contains("NAMENODE", "BALANCER");
        Map<String, String> hdfsConfig = toMap(hdfs.getConfig().getItems());
        // The Kerberos principal is cut to its primary by ServiceConverter, as traced in that
        // class. dfs_block_size must not appear in the HDFS config at all.
        assertThat(hdfsConfig).containsEntry("dfs_replication", "2")
                .containsEntry("kerberos_princ_name", "hdfs-cl1")
                .containsEntry("zookeeper_service", "zookeeper")
                .doesNotContainKey("dfs_block_size");
        // fs.defaultFS has no config of its own, so it lands in the core-site safety valve as an
        // XML property, with its host group token already resolved to master1.
        assertThat(hdfsConfig.get("core_site_safety_valve")).contains("<value>hdfs://master1.example.com:8020</value>");
        assertThat(toMap(services.get("ZOOKEEPER").getConfig().getItems())).containsEntry("zookeeper_datadir_autocreate", "true");

        // The configs summary is written into the conf folder passed with -cp.
        assertThat(conf.resolve("cdp_configs_summary.json")).exists();
        // The path is relative, so kerberos_summary.json is expected in the test process's working
        // directory. It still holds the full principal, host included.
        assertThat(Path.of("kerberos_summary.json")).content().contains("hdfs-cl1/master1.example.com");
    }

    /**
     * Throws on a duplicate item name, which also checks that each config name appears only once.
     */
    private Map<String, String> toMap(java.util.List<Item> items) {
        return items.stream().collect(Collectors.toMap(Item::getName, Item::getValue));
    }
}

/*
 * Writes one section of each header kind with ConfigMappingWriter into a temporary config folder,
 * then reads the file back with ConfigMappingReader and expects the same map.
 */
package com.wellerix.migration.common.mappings;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.common.Cache;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigMappingWriterTest {

    @AfterEach
    void resetCache() {
        Cache.cleanup();
    }

    @Test
    void writtenSectionsReadBackUnchanged(@TempDir Path conf) {
        // The writer resolves the file name against Cache.CONFIG_PATH, so pointing it at the
        // temporary folder keeps the real config folder untouched.
        Cache.CONFIG_PATH = conf.toString();
        List<String> services = List.of("HDFS", "HIVE_ON_TEZ");
        // The keys cover the service, role, safety-valve, OVERRIDE, SAFETY_VALVE_OVERRIDE, ADD and
        // SAFETY_VALVE_ADD headers. The values hold a leading-free space, '#', ':', a backslash
        // and a line break, which the writer must escape for the reader.
        Map<String, Map<String, String>> sections = Map.of(
                "HDFS-HDFS", Map.of("dfs_replication", "dfs.replication"),
                "HDFS-DATANODE", Map.of("dfs_data_dir_list", "dfs.datanode.data.dir"),
                "HDFS-SAFETY_VALVE-hdfs-site.xml", Map.of("hdfs_site_sv", "dfs.extra"),
                "OVERRIDE-HDFS-DATANODE", Map.of("dn1.example.com,dn2.example.com##dfs_du_reserved", "10 GB"),
                "SAFETY_VALVE_OVERRIDE-HDFS-NAMENODE-hdfs-site", Map.of("dfs.namenode.handler.count", "40"),
                "HIVE_ON_TEZ-HIVE_ON_TEZ", Map.of("hive_warehouse", "hive.metastore.warehouse.dir"),
                "ADD-HIVE_ON_TEZ-HIVESERVER2", Map.of("hive_opts", "-Da=b:c #1"),
                "SAFETY_VALVE_ADD-HIVE_ON_TEZ-HIVESERVER2-hive-site", Map.of("hive.exec.dir", "C:\\tmp\\hive\nline2"));

        new ConfigMappingWriter(services).writeCustomConfigMapping("cm-config-mapping-custom-hdp3-717.ini", sections);

        assertThat(new ConfigMappingReader(services).readConfigMapping("cm-config-mapping-custom-hdp3-717.ini"))
                .isEqualTo(sections);
    }
}

/*
 * Checks that Cache, set up through its static fields, loads the conf test resource folder for an
 * HDP3 source and the CDP 7.1.7 target. It covers the service list and dependencies, user
 * settings, ignored configs, defaults, and the config mapping merged from the default, custom and
 * release files.
 */
package com.wellerix.migration.common;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CacheTest {

  /**
   * The test writes Cache's static fields, so the instance and the two flags are reset after each
   * test so that other tests start from the same state.
   */
  @AfterEach
  void resetCache() {
    Cache.cleanup();
    Cache.roleGroupsEnabled = null;
    Cache.kafkaIds = null;
  }

  @Test
  void loadsTheConfDirAndMergesTheCustomMappingsUpToTheTargetRelease() throws Exception {
    // The conf folder comes from the test classpath, and all five static settings are set before
    // getInstance, which loads from them.
    Path conf = Paths.get(CacheTest.class.getResource("/conf").toURI());
    Cache.CONFIG_PATH = conf.toString();
    Cache.USER_SETTING_CONFIG = conf.resolve("user-settings.ini").toString();
    Cache.sourceVersion = "HDP3";
    Cache.targetRelease = TargetRelease.CDP_717;

    Cache cache = Cache.getInstance();

    assertThat(cache.getServicesList()).containsExactlyInAnyOrder("HDFS", "HIVE_ON_TEZ");
    assertThat(cache.getServiceDepMap()).containsEntry("HIVE_ON_TEZ", List.of("HDFS"));
    assertThat(cache.getUserProp().getProperty(Cache.PROPERTY_CLUSTER_VERSION)).isEqualTo("7.1.7");
    assertThat(cache.getServiceConfIgnoreMap())
        .containsEntry("HDFS", List.of("dfs.namenode.name.dir", "dfs_umask"));
    assertThat(cache.getDefaultConfigMap().get("HDFS")).containsEntry("dfs_namenode_handler_count", "40");

    // default mapping, overridden by the custom file and the release files up to 7.1.7 (the 7.1.4
    // one renames the extra key, the 7.1.7 one removes the custom umask, 7.1.8 is not applied)
    Map<String, Collection<String>> hdfs = cache.getConfigMappingMap().get("HDFS-HDFS").asMap();
    // containsOnlyKeys also fails on any extra key, so a key that a release file renamed or
    // removed must not survive the merge.
    assertThat(hdfs).containsOnlyKeys("dfs.replication", "fs.permissions.umask-mode", "dfs.extra.new");
    // Each key maps to a collection, and containsExactly demands a single element, so a merge that
    // appended a mapping instead of replacing it would fail here.
    assertThat(hdfs.get("dfs.replication")).containsExactly("dfs_replication");
    assertThat(hdfs.get("fs.permissions.umask-mode")).containsExactly("dfs_umask");
    assertThat(hdfs.get("dfs.extra.new")).containsExactly("hdfs_extra");
    assertThat(cache.getConfigMappingMap().get("HDFS-DATANODE").asMap())
        .containsOnlyKeys("dfs.datanode.data.dir");
    assertThat(cache.getAddConfigMapping())
        .containsEntry("HDFS-DATANODE", Map.of("dfs_datanode_max_locked_memory", "4096"));
  }
}

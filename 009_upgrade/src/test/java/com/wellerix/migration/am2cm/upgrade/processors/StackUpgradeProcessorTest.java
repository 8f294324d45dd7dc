package com.wellerix.migration.am2cm.upgrade.processors;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.am2cm.upgrade.AmbariStandIn;
import com.wellerix.migration.am2cm.upgrade.converters.ConfigConvertException;
import com.wellerix.migration.am2cm.upgrade.parsers.ConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.KerberosUserDescriptorParser;

import java.util.Map;

import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.stack.StackManager;
import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.StackId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class StackUpgradeProcessorTest {
  /**
   * The same StackManager backs both the meta info and the processor, so both see the same stacks.
   */
  private final StackManager stackManager = new StackManager(null);
  private final AmbariMetaInfo ambariMetaInfo = new AmbariMetaInfo(stackManager);
  @RegisterExtension
  final AmbariStandIn ambari = new AmbariStandIn();

  /**
   * The returned cluster is the one the processor changed in place; args are the extra
   * command-line flags.
   */
  private Cluster upgrade(String targetVersion, String... args) throws Exception {
    ambari.parse(args);
    Cluster cluster = new ConfigParser().parse();
    new StackUpgradeProcessor(stackManager, cluster, cluster.getCurrentStackVersion(), new StackId("HDP", targetVersion),
        ambariMetaInfo, new KerberosUserDescriptorParser(), new AmbariManagementController(ambariMetaInfo)).execute();
    return cluster;
  }

  @Test
  void appliesTheConfigChangesOfTheUpgradePack() throws Exception {
    Cluster cluster = upgrade("7.1.7");

    Map<String, String> yarnSite = cluster.getDesiredConfigByType("yarn-site").getProperties();
    // After the upgrade, spark_shuffle replaces spark2_shuffle in aux-services, along with its
    // class entry. Without the Kerberos flag, no spnego principal is added.
    assertThat(yarnSite).containsEntry("yarn.nodemanager.aux-services", "mapreduce_shuffle,spark_shuffle")
        .containsEntry("yarn.nodemanager.aux-services.spark_shuffle.class", "org.apache.spark.network.yarn.YarnShuffleService")
        .doesNotContainKeys("yarn.nodemanager.aux-services.spark2_shuffle.class", "yarn.resourcemanager.webapp.spnego-principal");
    assertThat(cluster.getDesiredConfigByType("hdfs-site").getProperties())
        .containsEntry("dfs.namenode.acls.enabled", "true").doesNotContainKey("dfs.namenode.fslock.fair");
    // The GC option is removed from inside the content template, not from a property of its own.
    assertThat(cluster.getDesiredConfigByType("hadoop-env").getProperties().get("content")).doesNotContain("UseParNewGC");
    // The ZStandard codec is appended after the existing codec list.
    assertThat(cluster.getDesiredConfigByType("core-site").getProperties().get("io.compression.codecs"))
        .endsWith("SnappyCodec,org.apache.hadoop.io.compress.ZStandardCodec");
    // The cluster has no HIVE service, so the upgrade creates no hive-site.
    assertThat(cluster.getDesiredConfigByType("hive-site")).isNull();
  }

  @Test
  void kerberosDescriptorsFlagAddsTheTargetStacksKerberosProperties() throws Exception {
    // With this experiment flag, the target stack's Kerberos properties are added to the configs.
    Cluster cluster = upgrade("7.1.7", "-exp", "KERBEROS_DESCRIPTORS");

    assertThat(cluster.getDesiredConfigByType("yarn-site").getProperties())
        .containsEntry("yarn.resourcemanager.webapp.spnego-principal", "HTTP/_HOST@${realm}");
  }

  @Test
  void aTargetWithoutUpgradePackIsRefused() {
    // No upgrade pack exists for 7.2.0, so execute fails, and the message names the pack it looked
    // for.
    assertThatThrownBy(() -> upgrade("7.2.0"))
        .isInstanceOf(ConfigConvertException.class)
        .hasMessageContaining("nonrolling-upgrade-7.2.0");
  }
}

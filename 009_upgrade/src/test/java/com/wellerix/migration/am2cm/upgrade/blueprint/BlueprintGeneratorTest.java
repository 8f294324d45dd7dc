package com.wellerix.migration.am2cm.upgrade.blueprint;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.am2cm.upgrade.AmbariStandIn;
import com.wellerix.migration.am2cm.upgrade.CommandLineManager;
import com.wellerix.migration.am2cm.upgrade.parsers.ConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.stack.StackManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class BlueprintGeneratorTest {
  @RegisterExtension
  final AmbariStandIn ambari = new AmbariStandIn();

  @Test
  void buildsTheBlueprintOfTheRunningClusterWithoutIgnoredConfigs() throws Exception {
    Path blueprintFile = AmbariStandIn.DATA_DIR.resolve("blueprint-current.json");
    // parse points -bp at this test's own file and empties the cached answers of an earlier test.
    CommandLineManager commandLineManager = ambari.parse("-bp", blueprintFile.toString());
    // The cast narrows parse's result to the tool config type that the generator takes.
    UpgradeConfiguration upgradeConfiguration = (UpgradeConfiguration) new UpgradeConfigParser(commandLineManager.getConfigFile()).parse();

    // The cluster model comes straight from ConfigParser, so the blueprint shows the current
    // stack, not an upgraded one.
    new BlueprintGenerator(new ServiceConfigParser(commandLineManager.getServiceConfigFile()), new ConfigParser().parse(),
        upgradeConfiguration, new AmbariManagementController(new AmbariMetaInfo(new StackManager(null)))).generate();

    JsonNode blueprint = new ObjectMapper().readTree(blueprintFile.toFile());
    assertThat(blueprint.at("/Blueprints/stack_version").asText()).isEqualTo("3.1");
    // The key is a group's component names in blueprint order, joined by spaces, e.g. "DATANODE
    // NODEMANAGER".
    Map<String, String> cardinalityByComponents = new HashMap<>();
    blueprint.path("host_groups").forEach(group -> {
      StringBuilder components = new StringBuilder();
      group.path("components").forEach(component -> components.append(component.path("name").asText()).append(' '));
      cardinalityByComponents.put(components.toString().trim(), group.path("cardinality").asText());
    });
    // Hosts with the same component set share one group, and the cardinality counts them: two
    // hosts run just DATANODE and NODEMANAGER. The example cluster gives four groups in all.
    assertThat(cardinalityByComponents).containsEntry("DATANODE NODEMANAGER", "2")
        .containsEntry("APP_TIMELINE_SERVER SECONDARY_NAMENODE YARN_REGISTRY_DNS ZOOKEEPER_SERVER", "1")
        .hasSize(4);
    // findValue returns the first "hdfs-site" found anywhere under configurations.
    JsonNode hdfsSite = blueprint.path("configurations").findValue("hdfs-site").path("properties");
    assertThat(hdfsSite.path("dfs.replication").asText()).isEqualTo("3");
    assertThat(hdfsSite.has("dfs.namenode.rpc-address")).isFalse();
    // findValue gives Java null when no node has the key, so isNull proves that both config types
    // are absent.
    assertThat(blueprint.path("configurations").findValue("hdfs-log4j")).isNull();
    assertThat(blueprint.path("configurations").findValue("ranger-hdfs-audit")).isNull();
  }
}

package com.wellerix.migration.am2cm.upgrade;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.am2cm.upgrade.parsers.ConfigParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class Am2CmUpgradeTest {
  @RegisterExtension
  final AmbariStandIn ambari = new AmbariStandIn();

  @Test
  void writesTheTargetBlueprintWithUpgradedConfigsAndTheHdpSummary() throws Exception {
    Path blueprintFile = AmbariStandIn.DATA_DIR.resolve("blueprint-run.json");

    // With -rd the run fetches fresh answers instead of the files a test before it left in the
    // shared data dir; 0 is the success code.
    assertThat(Am2CmUpgrade.run(ambari.args("-rd", "-bp", blueprintFile.toString()))).isZero();

    JsonNode blueprint = new ObjectMapper().readTree(blueprintFile.toFile());
    assertThat(blueprint.at("/Blueprints/stack_version").asText()).isEqualTo("7.1.7");
    List<String> components = new ArrayList<>();
    blueprint.path("host_groups").forEach(group -> group.path("components").forEach(c -> components.add(c.path("name").asText())));
    // YARN_REGISTRY_DNS runs on the source cluster but must not reach the target blueprint.
    assertThat(components).contains("NAMENODE", "RESOURCEMANAGER", "ZOOKEEPER_SERVER").doesNotContain("YARN_REGISTRY_DNS");
    List<String> configTypes = new ArrayList<>();
    blueprint.path("configurations").forEach(config -> config.fieldNames().forEachRemaining(configTypes::add));
    // Each entry of "configurations" is an object keyed by its config type, so the field names are
    // the types.
    assertThat(configTypes).contains("hdfs-site", "yarn-site", "zoo.cfg").doesNotContain("hdfs-log4j", "ranger-hdfs-audit");
    JsonNode yarnSite = findConfig(blueprint, "yarn-site");
    assertThat(yarnSite.path("yarn.nodemanager.aux-services").asText()).isEqualTo("mapreduce_shuffle,spark_shuffle");
    // The source yarn-site's hostname property must be left out of the target config.
    assertThat(yarnSite.has("yarn.resourcemanager.hostname")).isFalse();
    // The summary lands in a folder named after the Ambari host given with -a, here "localhost",
    // and records spark2_shuffle's class as DELETED.
    assertThat(AmbariStandIn.DATA_DIR.resolve("localhost").resolve(Am2CmUpgrade.HDP_CONFIGS_SUMMARY_JSON))
        .content().contains("\"yarn.nodemanager.aux-services.spark2_shuffle.class\"", "DELETED");
  }

  @Test
  void aClusterAmbariDoesNotHaveEndsWithTheToolsError() throws Exception {
    ambari.parse("-c", "nosuch");

    assertThatThrownBy(() -> new ConfigParser().parse())
        .isInstanceOf(UpgradeException.class)
        .hasMessageContaining("Cluster 'nosuch' can't be read")
        .hasMessageContaining("Cluster not found");
    // The same failure through run ends with exit code 1 instead of an exception.
    assertThat(Am2CmUpgrade.run(ambari.args("-c", "nosuch", "-rd"))).isEqualTo(1);
  }

  /**
   * Returns the properties of the first configuration entry holding the type, and fails the test
   * if none holds it.
   */
  private static JsonNode findConfig(JsonNode blueprint, String type) {
    for (JsonNode config : blueprint.path("configurations")) {
      if (config.has(type)) {
        return config.path(type).path("properties");
      }
    }
    throw new AssertionError("No " + type + " in the blueprint");
  }
}

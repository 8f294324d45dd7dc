package com.wellerix.migration.am2cm.upgrade.converters;

import java.util.List;
import java.util.Map;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.Replace;

/**
 * Replaces every occurrence of the found text in the key's value; missing keys stay missing.
 */
public class ConfigReplaceAction {
  private final List<Replace> replacements;

  /**
   * Takes the cluster and config type like the other actions; this one needs only the values.
   */
  public ConfigReplaceAction(Cluster cluster, String configType, List<Replace> replacements) {
    this.replacements = replacements;
  }

  public void execute(Map<String, String> values) {
    for (Replace replace : replacements) {
      values.computeIfPresent(replace.key, (key, value) -> value.replace(replace.find, replace.replaceWith));
    }
  }
}

package com.wellerix.migration.am2cm.upgrade.converters;

import java.util.List;
import java.util.Map;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.ConfigurationKeyValue;

/**
 * Sets each key to its value, adding keys that are missing.
 */
public class ConfigUpdateAction {
  private final List<ConfigurationKeyValue> keyValuePairs;

  /**
   * Takes the cluster and config type like the other actions; this one needs only the values.
   */
  public ConfigUpdateAction(Cluster cluster, String configType, List<ConfigurationKeyValue> keyValuePairs) {
    this.keyValuePairs = keyValuePairs;
  }

  public void execute(Map<String, String> values) {
    keyValuePairs.forEach(keyValue -> values.put(keyValue.key, keyValue.value));
  }
}

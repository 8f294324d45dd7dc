package com.wellerix.migration.am2cm.upgrade.converters;

import java.util.List;
import java.util.Map;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.Insert;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.InsertType;

/**
 * Prepends or appends a value to an existing key, with optional newlines around it. A key that is
 * missing, or already holds the value, is left as it is.
 */
public class ConfigInsertAction {
  private final List<Insert> insertions;

  /**
   * Takes the cluster and config type like the other actions; this one needs only the values.
   */
  public ConfigInsertAction(Cluster cluster, String configType, List<Insert> insertions) {
    this.insertions = insertions;
  }

  public void execute(Map<String, String> values) {
    for (Insert insert : insertions) {
      String current = values.get(insert.key);
      if (current == null || current.contains(insert.value)) {
        continue;
      }
      String inserted = (insert.newlineBefore ? "\n" : "") + insert.value + (insert.newlineAfter ? "\n" : "");
      values.put(insert.key, insert.insertType == InsertType.PREPEND ? inserted + current : current + inserted);
    }
  }
}

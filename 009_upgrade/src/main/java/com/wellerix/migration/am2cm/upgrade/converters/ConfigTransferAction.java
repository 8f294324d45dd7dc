/*
 * Applies one config type's transfer list to that type's property map, in list order, so each
 * transfer sees the results of the ones before it. A source key of the same type is read from the
 * map being changed, while a key of another type is read from the cluster's desired config.
 */
package com.wellerix.migration.am2cm.upgrade.converters;

import java.util.List;
import java.util.Map;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.Transfer;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition.TransferOperation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies, moves or deletes keys. A copy or move reads from_key from from_type (this config type
 * when absent) and falls back to default_value; a move removes from_key only from this config type.
 */
public class ConfigTransferAction {
  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTransferAction.class);

  private final Cluster cluster;
  private final String configType;
  private final List<Transfer> transfers;

  public ConfigTransferAction(Cluster cluster, String configType, List<Transfer> transfers) {
    this.cluster = cluster;
    this.configType = configType;
    this.transfers = transfers;
  }

  public void execute(Map<String, String> values) {
    for (Transfer transfer : transfers) {
      // DELETE uses only deleteKey; the other fields of the transfer are ignored.
      if (transfer.operation == TransferOperation.DELETE) {
        values.remove(transfer.deleteKey);
        continue;
      }
      // A source of the same type is read from values, so changes made earlier in this run are
      // visible.
      boolean sameType = transfer.fromType == null || transfer.fromType.equals(configType);
      String value = sameType ? values.get(transfer.fromKey) : getValueOfOtherType(transfer.fromType, transfer.fromKey);
      // defaultValue is used only when the source key or its config type is missing.
      if (value == null) {
        value = transfer.defaultValue;
      }
      // With neither a value nor a default, toKey is left as it is.
      if (value == null) {
        LOGGER.debug("Nothing to {} from {}/{}", transfer.operation, transfer.fromType, transfer.fromKey);
        continue;
      }
      // Any value already under toKey is overwritten.
      values.put(transfer.toKey, value);
      // A MOVE from another config type behaves like a COPY, since only this type's map can be
      // changed.
      if (transfer.operation == TransferOperation.MOVE && sameType) {
        values.remove(transfer.fromKey);
      }
    }
  }

  private String getValueOfOtherType(String fromType, String fromKey) {
    Config config = cluster.getDesiredConfigByType(fromType);
    return config == null ? null : config.getProperties().get(fromKey);
  }
}

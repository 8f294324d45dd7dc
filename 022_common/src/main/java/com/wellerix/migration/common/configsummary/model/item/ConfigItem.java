/*
 * Common contract for config summary entries: CSV output, change type, key, equality and text.
 */
package com.wellerix.migration.common.configsummary.model.item;

public interface ConfigItem {
  String writeToCsv();

  boolean equals(Object o);

  String toString();

  String getChangeType();

  String getKey();
}

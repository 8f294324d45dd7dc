/*
 * Decides whether one key of one config type takes part in the summary.
 */
package com.wellerix.migration.am2cm.upgrade.filters;

import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Drops the config keys listed under their config type. Missing sections ignore nothing.
 */
public class IgnoredConfigsFilter {
  private final Map<String, List<String>> configsByType;

  public IgnoredConfigsFilter(UpgradeConfiguration.IgnoredConfigs ignoredConfigs) {
    this.configsByType = Optional.ofNullable(ignoredConfigs)
        .map(UpgradeConfiguration.IgnoredConfigs::getConfigsByType)
        .orElse(Collections.emptyMap());
  }

  public boolean isConfigEnabled(String configType, String configKey) {
    // A type without a list keeps all its keys; a key ignored under one type is still kept under
    // every other type.
    List<String> ignoredKeys = configsByType.get(configType);
    return ignoredKeys == null || !ignoredKeys.contains(configKey);
  }
}

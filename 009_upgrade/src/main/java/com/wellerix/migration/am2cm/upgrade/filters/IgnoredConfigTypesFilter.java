/*
 * Decides whether a config type takes part in the summary, by exact names, name fragments and
 * per-service lists of the ignored config types section.
 */
package com.wellerix.migration.am2cm.upgrade.filters;

import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Drops config types named exactly, named by a part of their name, or listed under a service in
 * the ignored config types section. Missing lists ignore nothing.
 */
public class IgnoredConfigTypesFilter {
  private final List<String> exactNames;
  private final List<String> partialNames;
  private final Collection<List<String>> serviceConfigTypes;

  public IgnoredConfigTypesFilter(UpgradeConfiguration.IgnoredConfigTypes ignoredConfigTypes) {
    Optional<UpgradeConfiguration.IgnoredConfigTypes> ignored = Optional.ofNullable(ignoredConfigTypes);
    this.exactNames = ignored.map(UpgradeConfiguration.IgnoredConfigTypes::getExactNames).orElse(Collections.emptyList());
    this.partialNames = ignored.map(UpgradeConfiguration.IgnoredConfigTypes::getPartialNames).orElse(Collections.emptyList());
    // Only the per-service lists are kept; the service names themselves play no part in the check.
    this.serviceConfigTypes = ignored.map(UpgradeConfiguration.IgnoredConfigTypes::getIgnoredConfigs)
        .map(configTypesByService -> configTypesByService.values()).orElse(Collections.emptyList());
  }

  public boolean isConfigTypeEnabled(String configType) {
    // Exact names are matched case-sensitively. A fragment matches anywhere in the name, so a
    // partial name "-env" drops "foo-env" but keeps "foo-site". Null service lists are skipped.
    return !exactNames.contains(configType)
        && partialNames.stream().noneMatch(configType::contains)
        && serviceConfigTypes.stream().noneMatch(configTypes -> configTypes != null && configTypes.contains(configType));
  }
}

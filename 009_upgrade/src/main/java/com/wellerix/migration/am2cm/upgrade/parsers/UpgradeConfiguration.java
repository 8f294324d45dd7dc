/*
 * Holds upgrade settings loaded as a JsonConfiguration: config types to ignore, matched by exact
 * or partial name, plus string lists keyed by string in two separate maps.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class UpgradeConfiguration implements JsonConfiguration {
    private IgnoredConfigTypes ignoredConfigTypes;
    private IgnoredConfigs ignoredConfigs;

    @Data
    public static class IgnoredConfigTypes {
        private List<String> exactNames;
        private List<String> partialNames;
        private Map<String, List<String>> ignoredConfigs;
    }

    @Data
    public static class IgnoredConfigs {
        private Map<String, List<String>> configsByType;
    }
}

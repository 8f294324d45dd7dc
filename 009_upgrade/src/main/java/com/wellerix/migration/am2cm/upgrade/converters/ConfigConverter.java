/*
 * Computes the new property map of one config type by applying an upgrade change definition to the
 * cluster's desired config. A copy of the current properties passes through the transfer, update,
 * replace and insert actions in that order, and each action mutates the same map. Comma cleanup
 * then runs on every non-null value. The cleaned map is returned, and the base map is brought in
 * line with it.
 */
package com.wellerix.migration.am2cm.upgrade.converters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.stack.upgrade.ConfigUpgradeChangeDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigConverter.class);

    private final Cluster cluster;

    public ConfigConverter(final Cluster cluster) {
        this.cluster = cluster;
    }

    public Map<String, String> execute(final ConfigUpgradeChangeDefinition changeDefinition) {
        final String configType = changeDefinition.getConfigType();
        final Config config = cluster.getDesiredConfigByType(configType);
        // If the cluster has no desired config of this type, the actions start from an empty map
        // rather than failing.
        final Map<String, String> base = (config == null) ? new HashMap<>() : config.getProperties();

        // The actions work on this copy, so their edits reach base only through the merge step
        // below.
        final Map<String, String> newValues = new HashMap<>(base);

        final ConfigTransferAction configTransferAction = new ConfigTransferAction(cluster, configType, changeDefinition.getTransfers());
        configTransferAction.execute(newValues);

        final ConfigUpdateAction configUpdateAction = new ConfigUpdateAction(cluster, configType, changeDefinition.getKeyValuePairs());
        configUpdateAction.execute(newValues);

        // Plain replacements go into the list before the regex replacements, which are resolved
        // against the cluster.
        final List<ConfigUpgradeChangeDefinition.Replace> replacements = new ArrayList<>();

        replacements.addAll(changeDefinition.getReplacements());
        replacements.addAll(changeDefinition.getRegexReplacements(cluster));

        final ConfigReplaceAction configReplaceAction = new ConfigReplaceAction(cluster, configType, replacements);
        configReplaceAction.execute(newValues);

        final ConfigInsertAction configInsertAction = new ConfigInsertAction(cluster, configType, changeDefinition.getInsertions());
        configInsertAction.execute(newValues);

        // Clean up doubled, leading and trailing commas left by the actions, then merge into the base properties
        // and drop from them the keys the actions removed
        newValues.entrySet().stream()
                .filter(entry -> Objects.nonNull(entry.getValue()))
                .peek(entry -> {
                    // For example, "a,,b," becomes "a,b," and then "a,b" after the trailing comma
                    // is cut. ",,," becomes ",," here, then "," after the leading cut, and that
                    // single comma is kept because the length checks require more than one
                    // character.
                    entry.setValue(entry.getValue().replace(",,", ","));

                    if (entry.getValue().startsWith(",") && entry.getValue().length() > 1) {
                        entry.setValue(entry.getValue().substring(1));
                    }

                    if (entry.getValue().endsWith(",") && entry.getValue().length() > 1) {
                        entry.setValue(entry.getValue().substring(0, entry.getValue().length() - 1));
                    }
                })
                .forEach(entry -> base.merge(entry.getKey(), entry.getValue(), (oldValue, newValue) -> newValue));
        // Keys the actions removed are dropped from base. Entries with null values were skipped by
        // the filter, so base keeps its old value for those keys.
        base.keySet().retainAll(newValues.keySet());

        // The cleanup edited entries in place through setValue, so the returned map holds the
        // cleaned values.
        return newValues;
    }
}

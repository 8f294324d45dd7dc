/*
 * Checks PreUpgradeValidator.validateBlueprint on small maps of config type to key and value.
 * Recommended values pass, as does a map whose checked keys are all absent. Any single value
 * against a recommendation fails, and so does a map with no config types at all.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.preupgrade.PreUpgradeValidator;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The pre-upgrade rules over the blueprint configs.
 */
class PreUpgradeValidatorTest {

    private final PreUpgradeValidator validator = new PreUpgradeValidator();

    @Test
    void passesWhenValuesFollowTheRecommendationsOrAreAbsent() {
        // Access time precision 0, block report interval 43200000 and NodeManager memory 8192 all
        // pass together.
        assertThat(validator.validateBlueprint(Map.of(
                "hdfs-site", Map.of("dfs.namenode.accesstime.precision", "0", "dfs.blockreport.intervalMsec", "43200000"),
                "yarn-site", Map.of("yarn.nodemanager.resource.memory-mb", "8192")))).isTrue();
        // A map holding only zoo.cfg passes, so keys the rules check may be missing.
        assertThat(validator.validateBlueprint(Map.of("zoo.cfg", Map.of("tickTime", "2000")))).isTrue();
    }

    @Test
    void failsOnAnyValueAgainstTheRecommendations() {
        assertThat(validator.validateBlueprint(Map.of("hdfs-site", Map.of("dfs.namenode.accesstime.precision", "3600000")))).isFalse();
        assertThat(validator.validateBlueprint(Map.of("hdfs-site", Map.of("dfs.blockreport.intervalMsec", "21600000")))).isFalse();
        assertThat(validator.validateBlueprint(Map.of("yarn-site", Map.of("yarn.nodemanager.resource.memory-mb", "4096")))).isFalse();
        assertThat(validator.validateBlueprint(Map.of("hive-site", Map.of("hive.privilege.synchronize.interval", "1800")))).isFalse();
        // Unlike the zoo.cfg-only map above, a map with no config types at all fails.
        assertThat(validator.validateBlueprint(Map.of())).isFalse();
    }
}

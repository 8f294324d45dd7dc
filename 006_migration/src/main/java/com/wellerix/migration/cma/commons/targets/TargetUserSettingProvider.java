/*
 * Contract for reading a target cluster's version details, names and user setting values. Every
 * lookup takes the target cluster id together with a cluster name.
 */
package com.wellerix.migration.cma.commons.targets;

import java.util.Set;

public interface TargetUserSettingProvider {
    TargetVersion getTargetVersion(Long targetClusterId, String clusterName);

    String getTargetClusterFullVersion(Long targetClusterId, String clusterName);

    String getTargetClusterGplVersion(Long targetClusterId, String clusterName);

    Object getTargetClusterName(Long targetClusterId, String clusterName);

    Object getTargetClusterDisplayName(Long targetClusterId, String clusterName);

    /**
     * Name and setting lookups return Object rather than String.
     */
    Object getTargetUserSettingValue(Long targetClusterId, String clusterName, String settingKey);

    /**
     * Overload that also takes a fallback value, whose use is left to implementations.
     */
    Object getTargetUserSettingValue(Long targetClusterId, String clusterName, String settingKey, Object defaultValue);

    Set<String> getSettingKeys(Long targetClusterId, String clusterName);
}

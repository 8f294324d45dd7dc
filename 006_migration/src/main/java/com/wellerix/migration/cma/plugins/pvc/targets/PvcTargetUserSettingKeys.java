/*
 * String keys for target user settings. PvcTargetUserSettingPluginService matches
 * TARGET_CLUSTER_ORIGINATING_SOURCE and fills its value from the application's short name and
 * version instead of the definition's value.
 */
package com.wellerix.migration.cma.plugins.pvc.targets;

public interface PvcTargetUserSettingKeys {
    String SOURCE_CLUSTER_NAME = "source.cluster.name";
    String TARGET_CLUSTER_NAME = "cluster.name";
    String TARGET_CLUSTER_DISPLAYNAME = "cluster.displayname";
    String TARGET_CLUSTER_VERSION = "cluster.version";
    String TARGET_CLUSTER_FULL_VERSION = "cluster.fullversion";
    String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
    String TARGET_CLUSTER_MANAGER_VERSION = "cluster.manager.version";
    String TARGET_CLUSTER_MANAGER_REPO_BASE_URL = "cluster.manager.repo_base_url";
    String TARGET_CLUSTER_REPO_URL = "cluster.repo_url";
    String PAYWALL_USERNAME = "paywall_username";
    String PAYWALL_PASSWORD = "paywall_password";
}

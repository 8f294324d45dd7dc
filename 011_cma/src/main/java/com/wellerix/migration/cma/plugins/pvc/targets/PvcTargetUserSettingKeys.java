/*
 * Setting keys for PVC target user settings. The source cluster name uses a "source." prefix and
 * all target keys use "cluster.". TARGET_CLUSTER_ORIGINATING_SOURCE is filled by code rather than
 * by its definition.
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
    String TARGET_CLUSTER_REPO_URL = "cluster.repo_url";
}

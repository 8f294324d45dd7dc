/*
 * Immutable record grouping a cluster's identifiers, display fields and runtime details.
 */
package com.wellerix.migration.cma.master.core.clusters;

public record ClusterInfo(Long serverId, String clusterId, String viewId, String clusterName, String clusterIcon, String runtimeName, String runtimeVersion) {
}

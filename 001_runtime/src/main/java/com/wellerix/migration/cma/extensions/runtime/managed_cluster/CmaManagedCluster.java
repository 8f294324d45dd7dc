/*
 * Value describing one managed cluster. Because every field is final, Lombok generates getters,
 * equals, hashCode and toString, but no setters.
 */
package com.wellerix.migration.cma.extensions.runtime.managed_cluster;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public final class CmaManagedCluster {
    private final String viewId;
    private final Long serverId;
    private final String clusterId;
    private final String name;
    private final String serverUrl;
    private final String cdpVersion;
}

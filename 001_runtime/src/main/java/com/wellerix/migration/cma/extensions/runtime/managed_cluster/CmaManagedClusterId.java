/*
 * Identifies a managed cluster by server and cluster id. Generated equals compares both fields.
 */
package com.wellerix.migration.cma.extensions.runtime.managed_cluster;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CmaManagedClusterId {
    private Long serverId;
    private String clusterId;
}

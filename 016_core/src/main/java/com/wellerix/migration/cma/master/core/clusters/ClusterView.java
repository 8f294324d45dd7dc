/*
 * Flat, mutable transfer object returned by the cluster endpoints; ClusterViewMapper fills it
 * through the builder, while the no-args constructor and setters also allow field-by-field
 * construction.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterView {
    private Long serverId;
    private String clusterId;
    private String displayName;
    /**
     * Holds host names only, already sorted by the mapper.
     */
    private List<String> hosts;
    private List<ServiceView> services;
    private String environmentName;
    private String clusterPlatform;
    private String clusterStatus;
    private Long clusterCreationDateTime;
    private String clusterManagerLink;
    private String runtimeVersion;
    private String hdfsNamespace;
}

/*
 * Bundles a managed cluster with its type id, a cluster command execution id and the path of that
 * command's variable definitions; Lombok supplies the builder, accessors and constructors.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data @NoArgsConstructor @AllArgsConstructor
@Builder
public class ClusterContext {

    private ClusterTypeId clusterTypeId;
    private ManagedCluster managedCluster;
    private Long clusterCommandExecutionId;
    private String clusterCommandVarsDefinitionPath;
}

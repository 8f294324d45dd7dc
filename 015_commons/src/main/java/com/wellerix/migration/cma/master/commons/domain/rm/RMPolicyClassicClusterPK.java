/*
 * Composite key class for RMPolicyClassicCluster. Its field names and types must match that
 * entity's @Id fields. @Data gives equals and hashCode over all five fields, as JPA key identity
 * needs.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RMPolicyClassicClusterPK implements Serializable {
    private Long rmPolicyId;
    private Long classicClusterServerId;
    private String classicClusterClusterId;
    private ClusterLocationType classicClusterClusterLocationType;
    private ClusterRoleType clusterRoleType;
}

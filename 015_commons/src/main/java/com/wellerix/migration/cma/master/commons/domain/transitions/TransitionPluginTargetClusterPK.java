/*
 * Serializable composite key whose fields match the @Id fields of TransitionPluginTargetCluster,
 * including the ClusterTypeId enum type, with Lombok value equality over all three.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Primary keys for TransitionPluginTargetCluster entity.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class TransitionPluginTargetClusterPK implements Serializable {
    private ClusterTypeId type;
    private String runtimeVersion;
    private String transitionPluginId;
}

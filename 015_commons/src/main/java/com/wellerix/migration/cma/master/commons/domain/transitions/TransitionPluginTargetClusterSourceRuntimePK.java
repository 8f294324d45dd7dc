/*
 * Three-field composite key class. It has no builder, so build it with the all-args constructor in
 * field order: source runtime version, runtime version, type. @Data equality compares all three
 * fields.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Primary keys for TransitionPluginTargetClusterSourceRuntime entity.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class TransitionPluginTargetClusterSourceRuntimePK implements Serializable {
    private String sourceRuntimeVersion;
    private String runtimeVersion;
    /**
     * In equality and hashing, type is compared with ClusterTypeId's own equals.
     */
    private ClusterTypeId type;
}

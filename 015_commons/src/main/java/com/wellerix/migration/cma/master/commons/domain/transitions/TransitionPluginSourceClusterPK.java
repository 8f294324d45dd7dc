/*
 * Serializable composite key holding type, runtimeVersion and transitionPluginId, with Lombok
 * generating constructors, a builder and value-based equals and hashCode over all three fields.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Primary keys for TransitionPluginSourceCluster entity.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class TransitionPluginSourceClusterPK implements Serializable {
    private String type;
    private String runtimeVersion;
    private String transitionPluginId;
}

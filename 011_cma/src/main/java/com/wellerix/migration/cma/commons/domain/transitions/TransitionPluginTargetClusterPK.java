/*
 * Composite key for TransitionPluginTargetCluster. Its fields match the entity's @Id fields by
 * name and type, and @Data supplies value-based equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransitionPluginTargetClusterPK implements Serializable {
    private TargetTypeId type;
    private String runtimeVersion;
}

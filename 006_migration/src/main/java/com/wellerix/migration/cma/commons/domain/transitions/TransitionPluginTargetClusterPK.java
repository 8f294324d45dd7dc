/*
 * Composite key for TransitionPluginTargetCluster; field names and types must match its two @Id
 * fields, and @Data supplies value-based equals and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@ToString
public class TransitionPluginTargetClusterPK implements Serializable {

    private String type;

    private String runtimeVersion;

}

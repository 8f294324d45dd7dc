/*
 * Composite key for the source cluster entity, matching its two @Id fields by name and type; @Data
 * supplies value equality.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TransitionPluginSourceClusterPK implements Serializable {
    private String type;
    private String runtimeVersion;
}

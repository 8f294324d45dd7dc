/*
 * @Data gives value equality and hashCode over all three fields; their names and types must match
 * TargetService's @Id fields for @IdClass.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of TargetService.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetServicePK implements Serializable {
    private Long targetServerId;
    private String clusterId;
    private String serviceName;
}

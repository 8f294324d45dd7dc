/*
 * Composite key for ClusterService; its field names and types must match the entity's three @Id
 * fields for @IdClass.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterServicePK implements Serializable {
    private Long serverId;
    private String clusterId;
    private String serviceName;
}

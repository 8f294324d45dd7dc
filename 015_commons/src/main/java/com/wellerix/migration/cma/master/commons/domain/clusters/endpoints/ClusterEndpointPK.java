/*
 * Key class for ClusterEndpoint. Because orderId is part of the key, rows with the same server,
 * cluster and name differ only by orderId. @Data supplies value equality.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters.endpoints;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of ClusterEndpoint: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterEndpointPK implements Serializable {
    private Long serverId;
    private String clusterId;
    private String name;
    private Integer orderId;
}

/*
 * Composite identifier class for ClassicCluster whose field names and types mirror that entity's
 * three @Id fields, with Lombok's @Data supplying equals and hashCode.
 */
package com.wellerix.migration.cma.master.commons.domain.ccm;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClassicClusterPK implements Serializable {
    private Long serverId;
    private String clusterId;
    private ClusterLocationType clusterLocationType;
}

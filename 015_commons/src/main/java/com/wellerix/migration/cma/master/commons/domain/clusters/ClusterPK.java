/*
 * Key class for Cluster over serverId and clusterId; @Data gives the value equals and hashCode
 * that a JPA id class needs.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of Cluster: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterPK implements Serializable {
    private Long serverId;
    private String clusterId;
}

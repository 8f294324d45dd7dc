/*
 * Key class for ClusterServiceConfig, so each config name is unique per server and cluster; @Data
 * supplies value equals and hashCode.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters.services.configs;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of ClusterServiceConfig: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterServiceConfigPK implements Serializable {
    private Long serverId;
    private String clusterId;
    private String name;
}

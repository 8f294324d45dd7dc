/*
 * Response shape for an Ambari cluster: its server id, its cluster id and its host names as plain
 * strings.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AmbariClusterView {
    private Long ambariServerId;
    private String clusterId;
    private List<String> hosts;
}

/*
 * Carries a source cluster's identity, hosts, services and status as a Lombok-generated data
 * holder with a builder, for JSON output.
 */
package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceClusterView {
    private Long serverId;
    private String clusterId;
    private List<String> hosts;
    private List<ServiceView> services;
    private String clusterStatus;
    /**
     * Jackson reads and writes this field under the JSON name sourceTypeId rather than the field
     * name.
     */
    @JsonProperty("sourceTypeId")
    private String clusterTypeId;
    private String clusterManagerLink;
    private String runtimeVersion;
}

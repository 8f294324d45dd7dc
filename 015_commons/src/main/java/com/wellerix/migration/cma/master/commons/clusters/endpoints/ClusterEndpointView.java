/*
 * Data carrier for one named endpoint of a cluster and all of its values.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints;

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
public class ClusterEndpointView {
    /**
     * Jackson reads and writes this field under the JSON key targetServerId.
     */
    @JsonProperty("targetServerId")
    private Long serverId;
    private String clusterId;
    private String name;
    private List<String> endpointValues;

}

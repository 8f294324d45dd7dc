/*
 * Response model holding one Cluster read from the JSON field named Clusters. Lombok generates
 * accessors, constructors and a builder, and equality also compares the inherited BaseResponse
 * fields.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.model.clusters;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Data
@Builder
public class ClusterResponse extends BaseResponse {
    @JsonProperty("Clusters")
    private Cluster cluster;
}

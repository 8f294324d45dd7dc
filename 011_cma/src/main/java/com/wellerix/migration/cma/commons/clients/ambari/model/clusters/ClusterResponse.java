/*
 * Wraps a Cluster that is read from the response's Clusters key, on top of whatever BaseResponse
 * carries.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.clusters;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equals and hashCode also compare the inherited BaseResponse state, so two responses with the
 * same cluster can differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterResponse extends BaseResponse {

    @JsonProperty(value = "Clusters")
    private Cluster cluster;
}

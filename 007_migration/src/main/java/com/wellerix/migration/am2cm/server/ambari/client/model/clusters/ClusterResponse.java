/*
 * Response model whose single field is read from and written to the JSON key "Clusters". Lombok
 * generates the accessors, the constructors, a builder, and equality that includes the
 * BaseResponse fields.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.clusters;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClusterResponse extends BaseResponse {

  @JsonProperty("Clusters")
  private Cluster cluster;
}

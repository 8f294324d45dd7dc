/*
 * Serializable data holder with the fields that ClassicClusterMapper copies; Lombok generates its
 * accessors, equality, builder and both constructors.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor @AllArgsConstructor
public class ClassicClusterView implements Serializable {

  private Long serverId;
  private String clusterId;
  private ClusterLocationType clusterLocationType;
  private String crn;
  private String name;

}

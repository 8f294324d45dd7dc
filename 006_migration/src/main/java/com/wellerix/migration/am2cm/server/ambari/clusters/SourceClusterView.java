/*
 * Data view of a source cluster for the REST layer, with Lombok supplying accessors, constructors,
 * builder and toString.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class SourceClusterView {
  private Long sourceServerId;
  private String clusterId;
  /**
   * Holds plain host names rather than the host entities.
   */
  private List<String> hosts;
}

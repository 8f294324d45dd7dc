/*
 * Holds a CDE scan as a tree of services, their virtual clusters and each cluster's Airflow DAGs;
 * Lombok generates the accessors, equality and builders.
 */
package com.wellerix.migration.cma.agent.core.cde;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CdeScanResult {
  private List<CdeServiceResult> services;

  @Data
  @Builder
  public static class CdeServiceResult {
    private String serviceId;
    private String name;
    private String status;
    private String environmentName;
    private List<CdeVirtualClusterResult> virtualClusters;
  }

  @Data
  @Builder
  public static class CdeVirtualClusterResult {
    private String vcId;
    private String name;
    private String status;
    private String vcApiUrl;
    private List<AirflowDag> airflows;
  }
}

/*
 * Serves a GET endpoint, limited to ROLE_CMA_MIGRATOR, that loads Hive SRE data for one cluster.
 * The cluster comes from a settable field, while the SRE code and table name come from query
 * parameters.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hive.HiveSreResponse;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

/**
 * Source Hive SRE data controller
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceHiveSreResource {
  /**
   * This is not a request parameter; it is filled through the Lombok setter. If nothing sets it
   * before getHiveSreData runs, null is passed on as the cluster.
   */
  @Setter
  ManagedClusterPK managedClusterId;

  private final HiveSreService hiveSreService;

  public SourceHiveSreResource(HiveSreService hiveSreService) {
    this.hiveSreService = hiveSreService;
  }

  @GET
  @Transactional
  public HiveSreResponse getHiveSreData(@QueryParam("tableName") String tableName, @QueryParam("sreCode") Long sreCode) {
    // The arguments are reordered for the service as cluster, sreCode, tableName. A missing query
    // parameter arrives as null.
    return hiveSreService.loadHiveSreData(managedClusterId, sreCode, tableName);
  }
}

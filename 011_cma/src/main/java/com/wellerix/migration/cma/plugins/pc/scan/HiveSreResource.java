/*
 * Exposes a GET endpoint that reads the tableName and sreCode query parameters, passes them to
 * HiveSreProvider and returns its HiveSreResponse inside a Spring transaction.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.sources.scan.data.hive.HiveSreProvider;
import com.wellerix.migration.cma.commons.sources.scan.data.hive.HiveSreResponse;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class HiveSreResource {

  private final HiveSreProvider hiveSreProvider;

  @Setter
  Long transitionId;

  public HiveSreResource(HiveSreProvider hiveSreProvider) {
    this.hiveSreProvider = hiveSreProvider;
  }

  @GET
  @Transactional
  public HiveSreResponse getHiveSreData(
      @QueryParam("tableName") String tableName,
      @QueryParam("sreCode") Long sreCode
  ) {
    // The provider takes sreCode first and tableName second, the reverse of the query parameter
    // order above.
    return hiveSreProvider.loadHiveSreData(sreCode, tableName);
  }
}

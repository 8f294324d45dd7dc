/*
 * REST endpoints for Hive SRE reports. One lists every SRE definition mapped to views, and the
 * other returns the rows, column labels and description of one report for a table. Both delegate
 * to the services, and HiveSreService takes the current transition from the shared Context.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDefView;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreMapper;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreResponse;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class HiveSreResource {

  Long transitionId;

  private final HiveSreDefService hiveSreDefService;

  private final HiveSreService hiveSreService;

  public HiveSreResource(HiveSreDefService hiveSreDefService,
      HiveSreService hiveSreService) {
    this.hiveSreDefService = hiveSreDefService;
    this.hiveSreService = hiveSreService;
  }

  @GET
  @Transactional
  @Path("/definitions")
  public List<HiveSreDefView> getHiveSreDefs() {
    return HiveSreMapper.toHiveSreDefView(hiveSreDefService.getHiveSreDefs());
  }

  @GET
  @Transactional
  public HiveSreResponse getHiveSreData(@QueryParam("tableName") String tableName,
      @QueryParam("sreCode") Long sreCode) {
    return hiveSreService.loadHiveSreData(sreCode, tableName);
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}

/*
 * Serves a GET endpoint, limited to the ROLE_CMA_MIGRATOR role, that reads every Hive SRE
 * definition through the service and turns the result into views with HiveSreMapper.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * This controller is used to get the definitions of Hive SRE.
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceHiveSreDefinitionResource {
  private final HiveSreDefService hiveSreDefService;

  public SourceHiveSreDefinitionResource(HiveSreDefService hiveSreDefService) {
    this.hiveSreDefService = hiveSreDefService;
  }

  /**
   * The mapping runs inside this transactional method, so the conversion to views happens before
   * the transaction ends.
   */
  @GET
  @Transactional
  public List<HiveSreDefView> getHiveSreDefs() {
    return HiveSreMapper.toHiveSreDefView(hiveSreDefService.getHiveSreDefs());
  }
}

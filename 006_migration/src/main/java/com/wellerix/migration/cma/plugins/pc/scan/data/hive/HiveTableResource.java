/*
 * GET endpoint that returns one page of the current transition's Hive tables as views, filtered by
 * an optional keyword and labels. Absent parameters default to page 0, a page size of 50 and no
 * keyword.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTableMapper;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

/**
 * Hive table related REST resource
 */
@RestResource
public class HiveTableResource {

  /**
   * Passed to HiveTableService, which rejects the request unless it equals the id of the
   * transition held in the Context.
   */
  Long transitionId;

  private final HiveTableService hiveTableService;

  public HiveTableResource(HiveTableService hiveTableService) {
    this.hiveTableService = hiveTableService;
  }

  @GET
  @Transactional
  public Response getHiveTables(
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize,
      @QueryParam("keyword") Optional<String> keyword,
      @QueryParam("label") List<String> labels) {
    return Response.status(Response.Status.OK)
        .entity(HiveTableMapper.toHiveTableViews(hiveTableService.getHiveTables(
            transitionId,
            pageNumber.orElse(0),
            pageSize.orElse(50),
            keyword.orElse(null),
            labels)))
        .build();
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}

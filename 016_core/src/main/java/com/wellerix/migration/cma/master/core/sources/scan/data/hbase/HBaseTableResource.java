/*
 * Serves three paged, read-only HTTP GET lookups over scanned HBase tables for callers holding
 * ROLE_CMA_MIGRATOR: all tables, the tables of one database, and the database names. Each endpoint
 * fills in missing paging parameters (page 0, size 50), calls HBaseTableService with the cluster
 * key held in the managedClusterId field, and maps the resulting page into view objects. That
 * field is not read from the request, so it must be set before any endpoint runs.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@Setter
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class HBaseTableResource {
    private final HBaseTableService hBaseTableService;
    /**
     * Supplied through the Lombok setter rather than from the request, and passed unchanged to
     * every service call.
     */
    private ManagedClusterPK managedClusterId;

    public HBaseTableResource(HBaseTableService hBaseTableService) {
        this.hBaseTableService = hBaseTableService;
    }

    @GET
    @Transactional
    public Response getHBaseTables(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                  @QueryParam("pageSize") Optional<Integer> pageSize,
                                  @QueryParam("keyword") Optional<String> keyword,
                                  @QueryParam("label") List<Integer> labels,
                                  @QueryParam("transitionId") Long transitionId) {
        // A missing keyword becomes null and an absent label parameter usually arrives as an empty
        // list. A non-null transitionId makes the service search by transition instead of by
        // cluster.
        Page<HBaseTable> resultPage = hBaseTableService.getHBaseTables(managedClusterId,pageNumber.orElse(0),
                pageSize.orElse(50), keyword.orElse(null), labels, transitionId);
        return Response.ok(HBaseTableMapper.toHBaseTableViewPage(resultPage)).build();
    }

    /**
     * The literal "/databases" path wins over this template under JAX-RS matching, so a database
     * literally named "databases" cannot be reached here.
     */
    @GET
    @Path("/{databaseName}")
    @Transactional
    public Response getHBaseTablesByDatabase(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                 @QueryParam("pageSize") Optional<Integer> pageSize,
                                                 @PathParam("databaseName") String databaseName,
                                                 @QueryParam("label") List<Integer> labels) {
        Page<HBaseTable> resultPage = hBaseTableService.getHBaseTablesByDatabase(managedClusterId,pageNumber.orElse(0),
                pageSize.orElse(50), databaseName, labels);

        return Response.status(Response.Status.OK).entity(HBaseTableMapper.toHBaseTableViewPage(resultPage)).build();

    }

    @GET
    @Path("/databases")
    @Transactional
    public Response getHBaseDatabases(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                     @QueryParam("label") List<Integer> labels,
                                     @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Unlike the other endpoints, the label list is passed before the page size, matching the
        // service's parameter order.
        return Response.status(Response.Status.OK)
                .entity(HBaseDatabaseMapper.toHBaseDatabaseViews(
                        hBaseTableService.getHBaseDatabases(managedClusterId,pageNumber.orElse(0), labels, pageSize.orElse(50))))
                .build();
    }

}

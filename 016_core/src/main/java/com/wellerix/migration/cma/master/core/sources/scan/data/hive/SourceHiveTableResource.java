/*
 * Serves read-only JAX-RS GET endpoints over scanned Hive tables and databases of one managed
 * cluster, open to callers with ROLE_CMA_MIGRATOR. Each endpoint passes the cluster id from its
 * settable field, along with paging and filter values, to HiveTableService and turns the result
 * into views with a mapper. For table pages, RangerPolicyIndicatorService then adds policy
 * indicators to the views, and the endpoint answers 200 OK with the views as the entity. Every
 * method reads the cluster id field, so it has to be assigned before a request is handled.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyIndicatorService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceHiveTableResource {

    /**
     * Not final and not injected through the constructor, so whoever creates the resource assigns
     * it, and all three endpoints query this cluster.
     */
    @Setter
    private ManagedClusterPK managedClusterId;
    private final HiveTableService hiveTableService;
    private final RangerPolicyIndicatorService rangerPolicyIndicatorService;

    public SourceHiveTableResource(HiveTableService hiveTableService, RangerPolicyIndicatorService rangerPolicyIndicatorService) {
        this.hiveTableService = hiveTableService;
        this.rangerPolicyIndicatorService = rangerPolicyIndicatorService;
    }

    @GET
    @Transactional
    public Response getHiveTables(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                  @QueryParam("pageSize") Optional<Integer> pageSize,
                                  @QueryParam("keyword") Optional<String> keyword,
                                  @QueryParam("label") List<Integer> labels,
                                  @QueryParam("transitionId") Long transitionId) {
        // Missing paging parameters default to page 0 with 50 items, and a missing keyword becomes
        // null. Labels and transitionId are passed on as received.
        var views = HiveTableMapper.toHiveTableViews(hiveTableService.getHiveTables(managedClusterId,
                pageNumber.orElse(0), pageSize.orElse(50), keyword.orElse(null), labels,
                transitionId));

        // The return value is not used, so any indicators reach the response only through the view
        // objects in the page content.
        rangerPolicyIndicatorService.enrichHiveViews(managedClusterId, views.getContent());
        return Response.status(Response.Status.OK).entity(views).build();
    }

    @GET
    @Path("/{databaseName}")
    @Transactional
    public Response getHiveTablesByDatabase(@QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @PathParam("databaseName") String databaseName,
            @QueryParam("label") List<Integer> labels) {

        // Uses the same paging defaults as the unfiltered table query, with the database name
        // taken from the URL path.
        var views = HiveTableMapper
                .toHiveTableViews(hiveTableService.getHiveTablesByDatabase(managedClusterId, pageNumber.orElse(0), pageSize.orElse(50), databaseName,
                        labels));

        rangerPolicyIndicatorService.enrichHiveViews(managedClusterId, views.getContent());
        return Response.status(Response.Status.OK).entity(views).build();
    }

    @GET
    @Path("/databases")
    @Transactional
    public Response getHiveDatabases(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                     @QueryParam("label") List<Integer> labels,
                                     @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Database views are returned without Ranger enrichment. The service takes labels before
        // the paging values, unlike the table queries.
        return Response
                .status(Response.Status.OK)
                .entity(HiveDatabaseMapper.toHiveDatabaseViews(hiveTableService.getHiveDatabases(managedClusterId, labels, pageNumber.orElse(0),
                        pageSize.orElse(50))))
                .build();
    }

}

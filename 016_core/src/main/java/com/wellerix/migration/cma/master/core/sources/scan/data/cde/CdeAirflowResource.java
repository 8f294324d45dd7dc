/*
 * Serves read-only REST endpoints that page through CDE services, their virtual clusters, the
 * airflows of a virtual cluster and the cluster's Git-sourced airflows, converting entities to
 * views with CdeMapper. When the paging query parameters are absent, paging defaults to page 0
 * with 50 items, and repeated label parameters are passed on as a filter. The services and Git
 * airflow endpoints read managedClusterId, which must be set through its setter before they are
 * called. Each endpoint runs in one transaction, so data loading and view mapping share one
 * persistence context.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class CdeAirflowResource {

    /**
     * The constructor does not set this field. getCdeServices and getGitAirflows pass it to the
     * data service as it stands.
     */
    @Setter
    private ManagedClusterPK managedClusterId;

    private final CdeDataService cdeDataService;

    public CdeAirflowResource(CdeDataService cdeDataService) {
        this.cdeDataService = cdeDataService;
    }

    @GET
    @Path("/services")
    @Transactional
    public Response getCdeServices(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("label") List<Integer> labels) {
        return Response.ok(CdeMapper.toServiceViewPage(cdeDataService
                .getCdeServices(managedClusterId, pageNumber.orElse(0), pageSize.orElse(50), labels)))
                .build();
    }

    @GET
    @Path("/services/{serviceId}/virtual-clusters")
    @Transactional
    public Response getCdeVirtualClustersByService(
            @PathParam("serviceId") Long serviceId,
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("label") List<Integer> labels) {
        return Response.ok(CdeMapper.toVirtualClusterViewPage(cdeDataService
                .getCdeVirtualClustersByService(serviceId, pageNumber.orElse(0), pageSize.orElse(50), labels)))
                .build();
    }

    @GET
    @Path("/services/{serviceId}/virtual-clusters/{vcId}/airflows")
    @Transactional
    public Response getCdeAirflowsByVirtualCluster(
            @PathParam("serviceId") Long serviceId,
            @PathParam("vcId") Long vcId,
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("label") List<Integer> labels) {
        Page<CdeAirflow> airflowPage = cdeDataService
                .getCdeAirflowsByVirtualCluster(vcId, pageNumber.orElse(0), pageSize.orElse(50), labels);

        // Resource pools are fetched one airflow at a time, so a full page of 50 airflows makes 50
        // further lookups.
        List<CdeAirflowView> views = airflowPage.getContent().stream()
                .map(airflow -> {
                    List<CdeResourcePool> resourcePools = cdeDataService.getResourcePoolsForAirflow(airflow.getId());
                    return CdeMapper.toView(airflow, resourcePools);
                })
                .collect(Collectors.toList());

        // The view page reuses the entity page's Pageable and total count, so its page number,
        // size and total pages match what the query returned. With 120 airflows and a page size of
        // 50, totalPages stays 3 even though views are built only for the current page.
        Page<CdeAirflowView> viewPage = new PageImpl<>(
                views,
                airflowPage.getPageable(),
                airflowPage.getTotalElements()
        );

        return Response.ok(viewPage).build();
    }

    @Operation(
        summary = "Get Git-sourced Airflow DAGs",
        description = "Returns paginated Airflow DAGs discovered from GitHub (no CDE virtual cluster association) for the given cluster."
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Git airflows retrieved successfully"),
        @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Path("/airflows")
    @Transactional
    public Response getGitAirflows(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize) {
        Page<CdeAirflow> airflowPage = cdeDataService
                .getGitAirflowsByCluster(managedClusterId, pageNumber.orElse(0), pageSize.orElse(50));
        // Page.map keeps the paging metadata. These views use the single-argument toView, without
        // resource pools.
        Page<CdeAirflowView> viewPage = airflowPage.map(CdeMapper::toView);
        return Response.ok(viewPage).build();
    }
}

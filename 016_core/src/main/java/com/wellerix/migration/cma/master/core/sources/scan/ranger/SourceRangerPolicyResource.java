/*
 * Serves read-only REST endpoints over the Ranger data discovered for one managed cluster: paged
 * policy lists, discovered services, the policies of a single service, and the user, group and
 * role names. Every handler first turns the managedClusterId field into a cluster key through
 * ClusterUtils, so that field must be set before a request is handled. The paged handlers share
 * one helper that fills in default page, size and sort. Policy and service results pass through
 * RangerPolicyMapper before being wrapped in a 200 response.
 */
package com.wellerix.migration.cma.master.core.sources.scan.ranger;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerIdentityType;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.ranger.RangerIdentityService;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

/**
 * No handler method declares its own role, so the class-level role check governs every endpoint
 * here.
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceRangerPolicyResource {

    /**
     * Holds the cluster this instance answers for. It is assigned through the generated setter
     * rather than the constructor, and stays null until then.
     */
    private @Setter ManagedClusterPK managedClusterId;

    private final RangerPolicyService rangerPolicyService;
    private final RangerIdentityService rangerIdentityService;

    /**
     * Both services are fixed at construction; only managedClusterId is assigned afterwards.
     */
    public SourceRangerPolicyResource(RangerPolicyService rangerPolicyService,
                                      RangerIdentityService rangerIdentityService) {
        this.rangerPolicyService = rangerPolicyService;
        this.rangerIdentityService = rangerIdentityService;
    }

    @Operation(
            summary = "Get Ranger policies",
            description = "Get all discovered Ranger policies for the cluster, with pagination and sorting."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Ranger policies retrieved successfully"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Transactional(readOnly = true)
    public Response getRangerPolicies(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("sortBy") Optional<RangerPolicySortOption> sortBy,
            @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {
        // Missing paging or sort parameters fall back to the defaults in getPageRequestWithSort,
        // so a bare GET returns the first 50 policies sorted ascending by policy name.
        var clusterPK = ClusterUtils.getClusterId(managedClusterId);
        var result = rangerPolicyService.getPoliciesPaged(clusterPK, getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection));
        return Response.ok(RangerPolicyMapper.toRangerPolicyViewPage(result)).build();
    }

    @Operation(
            summary = "Get discovered Ranger services",
            description = "Get all Ranger services discovered on the cluster, with policy counts per service."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Ranger services retrieved successfully"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Path("/services")
    @Transactional(readOnly = true)
    public Response getDiscoveredServices(
            @QueryParam("label") List<Integer> labels) {
        var clusterPK = ClusterUtils.getClusterId(managedClusterId);
        // CollectionUtils.isEmpty treats both a null and an empty list as no filter and selects
        // the unfiltered lookup. Any label values, such as label=3&label=7, select the
        // label-filtered query.
        var result = CollectionUtils.isEmpty(labels)
                ? rangerPolicyService.getDiscoveredServices(clusterPK)
                : rangerPolicyService.getDiscoveredServicesByLabels(clusterPK, labels);
        return Response.ok(RangerPolicyMapper.toRangerServiceViews(result)).build();
    }

    @Operation(
            summary = "Get Ranger policies by service",
            description = "Get Ranger policies filtered by service name, with pagination and sorting."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Ranger policies retrieved successfully"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Path("/{serviceName}")
    @Transactional(readOnly = true)
    public Response getRangerPoliciesByService(
            @Parameter(description = "The name of the Ranger service to filter policies by")
            @PathParam("serviceName") String serviceName,
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("sortBy") Optional<RangerPolicySortOption> sortBy,
            @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
            @QueryParam("label") List<Integer> labels) {
        var clusterPK = ClusterUtils.getClusterId(managedClusterId);
        // The page request is built once and shared by both branches, so the label filter changes
        // only which policies qualify, not paging or order.
        PageRequest pageRequest = getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection);
        // The labels only pick which service call runs; serviceName and the page request are
        // passed unchanged to either one.
        var result = CollectionUtils.isEmpty(labels)
                ? rangerPolicyService.getPoliciesByService(clusterPK, serviceName, pageRequest)
                : rangerPolicyService.getPoliciesByServiceAndLabels(clusterPK, serviceName, labels, pageRequest);
        return Response.ok(RangerPolicyMapper.toRangerPolicyViewPage(result)).build();
    }

    @Operation(
            summary = "Get Ranger identities",
            description = "Get all discovered Ranger users, groups, and roles for the cluster."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Ranger identities retrieved successfully"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Path("/identities")
    @Transactional(readOnly = true)
    public Response getIdentities() {
        var clusterPK = ClusterUtils.getClusterId(managedClusterId);
        // Map.of builds an immutable map and rejects null values, so each of the three lookups
        // must return a non-null result or the call throws before a response is built.
        return Response.ok(Map.of(
                "users", rangerIdentityService.getIdentityNames(clusterPK, RangerIdentityType.USER),
                "groups", rangerIdentityService.getIdentityNames(clusterPK, RangerIdentityType.GROUP),
                "roles", rangerIdentityService.getIdentityNames(clusterPK, RangerIdentityType.ROLE)
        )).build();
    }

    private PageRequest getPageRequestWithSort(Optional<Integer> pageNumber,
                                                Optional<Integer> pageSize,
                                                Optional<RangerPolicySortOption> sortBy,
                                                Optional<Sort.Direction> sortDirection) {
        // A given sortBy is turned into its column name; when it is absent, the POLICY_NAME column
        // is used.
        String sortProperty = sortBy.map(RangerPolicySortOption::getColumnName).orElse(RangerPolicySortOption.POLICY_NAME.getColumnName());
        // Pages are zero-based, so pageNumber=2&pageSize=20&sortDirection=DESC asks for rows 40 to
        // 59 in descending order of the chosen column. PageRequest.of rejects a negative page or a
        // size below one, so such query values fail here.
        return PageRequest.of(pageNumber.orElse(0),
                pageSize.orElse(50),
                Sort.by(sortDirection.orElse(Sort.Direction.ASC), sortProperty));
    }
}

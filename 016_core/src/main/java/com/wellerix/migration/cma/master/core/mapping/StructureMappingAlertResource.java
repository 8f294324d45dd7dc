/*
 * Serves two read endpoints that report structure-mapping gaps for one migration plan: a count of
 * missing mappings and a list of HDFS locations under a path. Both pass the instance's planId
 * straight to StructureMappingService, so that field has to hold the intended plan before either
 * method runs. The list endpoint takes two steps. It first fetches the locations and converts them
 * to views. It then flags each view by checking its path against a separate set of paths that need
 * mapping.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.mapping.model.FSLocationType;
import com.wellerix.migration.cma.master.core.mapping.model.MissingStructureMappingResponse;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationView;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Set;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class StructureMappingAlertResource {

    private final StructureMappingService structureMappingService;

    /**
     * No constructor argument sets the plan id. It stays null until the Lombok-generated setPlanId
     * is called, and both endpoints use whatever value it holds at call time.
     */
    @Setter
    private Long planId;

    public StructureMappingAlertResource(StructureMappingService structureMappingService) {
        this.structureMappingService = structureMappingService;
    }

    @Operation(summary = "Get missing structure mapping count",
        description = "Returns the number of Hive tables and databases in the plan that have no location URI")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Missing mapping count retrieved successfully"),
        @ApiResponse(responseCode = "404", description = "Migration plan not found"),
        @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    public MissingStructureMappingResponse getMissingMappings() {
        // Returns the service's response object without change; everything about what counts as
        // missing is decided inside the service.
        return structureMappingService.countMissingMappings(planId);
    }

    @Operation(summary = "Get locations needing structure mapping",
        description = "Returns immediate child locations under filterPath where the target Hive table or database has no location URI")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Locations retrieved successfully"),
        @ApiResponse(responseCode = "404", description = "Migration plan not found")
    })
    @GET
    @Path("/items")
    @Transactional(readOnly = true)
    public Response getMappingNeededLocations(
            @QueryParam("locationType") @NotNull FSLocationType locationType,
            @QueryParam("filterPath") @NotNull String filterPath) {

        // Only HDFS is handled. Any other FSLocationType ends the request with
        // UnsupportedOperationException before the service is touched.
        if (locationType != FSLocationType.HDFS) {
            throw new UnsupportedOperationException("Location type '%s' is not supported".formatted(locationType));
        }

        // The filtered locations for filterPath come from the service. The mapper turns them into
        // views, and the next step sets their mappingNeeded flag.
        List<HdfsLocationView> views = HdfsLocationMapper.toHdfsLocationViewsWithHiveTables(
                structureMappingService.findMappingNeededHdfsLocations(planId, filterPath));

        // The flag is taken from a second, plan-wide set and not from the filtered query, and it
        // needs an exact string match. For example, a view with path /data/a is flagged true only
        // if the set holds /data/a exactly, not /data/a/ or a parent path.
        Set<String> mappingNeededPaths = structureMappingService.findMappingNeededPaths(planId);
        views.forEach(view -> view.setMappingNeeded(mappingNeededPaths.contains(view.getPath())));

        // The list is wrapped in a 200 response, so an empty result still returns 200 with an
        // empty body list.
        return Response.ok(views).build();
    }
}

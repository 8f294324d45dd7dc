/*
 * REST resource, restricted to the ROLE_CMA_MIGRATOR role, that returns a page of Hive SQL file
 * views for one managed cluster. Query parameters are turned into plain values with defaults and
 * handed to HiveStatementService, which does the lookup and mapping.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.data.domain.Page;

@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class HiveStatementResource {
    /**
     * The cluster id does not come from a query parameter; it is injected through this setter
     * before the request method uses it.
     */
    @Setter
    ManagedClusterPK managedClusterId;
    private final HiveStatementService hiveStatementService;

    @GET
    public Page<HiveSQLFileView> getHiveSQLFileViews(@QueryParam("transitionId") Long transitionId,
                                                     @QueryParam("keyword") Optional<String> keyword,
                                                     @QueryParam("label") List<Integer> labels,
                                                     @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                     @QueryParam("pageSize") Optional<Integer> pageSize) {
        return hiveStatementService.getHiveSQLFileViews(managedClusterId, transitionId,
                pageNumber.orElse(0),
                pageSize.orElse(50),
                keyword.orElse(null),
                labels);
    }
}

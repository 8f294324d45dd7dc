/*
 * Serves a GET endpoint, limited to ROLE_CMA_ADMIN, that returns as JSON each cluster type from
 * ClusterTypeService converted to a ClusterTypeView.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.clusters.ClusterMapper;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RequiredArgsConstructor
@RolesAllowed({ "ROLE_CMA_ADMIN" })
public class ClusterDefinitionResource {

    private final ClusterTypeService clusterTypeService;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Transactional
    public List<ClusterTypeView> getClusterDefinitions() {
        // The conversion runs inside this @Transactional method, so it reads the service's results
        // within the same transaction as the lookup.
        return ClusterMapper.toClusterTypeViews(
                clusterTypeService.getClusterTypes()
        );
    }

}

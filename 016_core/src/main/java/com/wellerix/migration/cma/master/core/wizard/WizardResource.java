/*
 * Exposes the registration wizard's read-only JSON endpoints under /wizard to callers with
 * ROLE_CMA_MIGRATOR, and passes each request to WizardService. The resource holds no state of its
 * own. It only chooses which service overload to call from the query parameters that are present,
 * and checks the required parameters before delegating.
 */
package com.wellerix.migration.cma.master.core.wizard;

import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeView;
import com.wellerix.migration.cma.master.core.sources.SourceView;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeView;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tag(name = "Registration")
@Path("/wizard")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class WizardResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(WizardResource.class);

    private final WizardService wizardService;

    @Deprecated
    @GET
    @Path("/source-cluster-definitions")
    @Produces(APPLICATION_JSON)
    public List<ClusterTypeView> getSourceClusterDefinitions() {
        return wizardService.getSourceClusterDefinitions();
    }

    @GET
    @Path("/target-cluster-definitions")
    @Deprecated
    public List<ClusterTypeView> getTargetClusterDefinitions(@QueryParam("serverId") Optional<Long> serverId,
            @QueryParam("clusterId") Optional<String> clusterId,
            @QueryParam("transitionTypeId") Optional<TransitionTypes> transitionTypeId) {
        // The narrowest lookup needs all three parameters. With serverId=5 and clusterId set but
        // no transitionTypeId, the call falls through to the server-only overload. Without
        // serverId, every enabled target type is returned whatever the other two hold.
        if (serverId.isPresent() && transitionTypeId.isPresent() && clusterId.isPresent()) {
            return wizardService.getTargetClusterDefinitions(serverId.get(), clusterId.get(), transitionTypeId.get());
        } else if (serverId.isPresent()) {
            return wizardService.getTargetClusterDefinitions(serverId.get());
        }
        return wizardService.getTargetClusterDefinitions();
    }

    @GET
    @Path("/transition-types")
    public List<TransitionTypeView> loadTransitionTypes(@QueryParam("serverId") Long serverId,
            @QueryParam("clusterId") String clusterId, @QueryParam("targetType") ClusterTypeId clusterTypeId) {
        // serverId and clusterId are required because the service looks up the managed cluster
        // from them. targetType may be absent, and then transition types are matched on the source
        // side alone.
        if (serverId == null || clusterId == null) {
            throw new ApiException("Transition target type is not selected!");
        }
        return TransitionMapper
                .toTransitionTypeViews(wizardService.calculateTransitionTypes(serverId, clusterId, clusterTypeId));
    }

    @GET
    @Path("/calculate-available-sources")
    public List<SourceView> loadTransitionTypes(@QueryParam("targetTypeId") Optional<ClusterTypeId> clusterTypeId) {
        // This endpoint is still routed but always answers with an empty list and logs at error
        // level. It shares the Java name of the method above and is reached by its own path.
        LOGGER.error("calculate-available-sources is not supported anymore");
        return Collections.emptyList();
    }

}

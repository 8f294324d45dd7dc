/*
 * Routes /transitions/{id}/policies, /oozie-export and /hive-sre to their sub-resources and passes
 * each one the transition id from the path.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveSreResource;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieExportResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Setter
public class PCResource {

    public static final String TRANSITION_ID = "id";

    ResourceContext context;

    @Path("/transitions/{id}/policies")
    public RMPolicyResource rmResource(@PathParam(TRANSITION_ID) Long transitionId) {
        // Each locator asks the context for its resource and sets the transition id on it before
        // returning it.
        RMPolicyResource resource = context.getResource(RMPolicyResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Deprecated
    @Path("/transitions/{id}/oozie-export")
    public OozieExportResource oozieExport(@PathParam(TRANSITION_ID) Long transitionId) {
        OozieExportResource resource = context.getResource(OozieExportResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/transitions/{id}/hive-sre")
    public HiveSreResource hiveSreResource(@PathParam(TRANSITION_ID) Long transitionId) {
        HiveSreResource resource = context.getResource(HiveSreResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }
}

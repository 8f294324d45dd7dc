/*
 * Routes three transition-scoped sub-paths to sub-resources. Each locator asks the injected
 * ResourceContext for a sub-resource instance, stores the path's transition id on it and returns
 * it, so every request the sub-resource handles is tied to that transition. The context is set
 * through the Lombok setter and must be in place before any locator runs.
 */
package com.wellerix.migration.cma.plugins.pc;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.export.oozie.OozieExportResource;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyResource;
import com.wellerix.migration.cma.plugins.pc.scan.HiveSreResource;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@Setter
public class PCResource {
    public static final String TRANSITION_ID = "id";
    ResourceContext context;

    @Path("/transitions/{id}/policies")
    public RMPolicyResource rmResource(@PathParam(TRANSITION_ID) Long transitionId) {
        // The JAX-RS runtime creates and injects the sub-resource; the transition id is set
        // afterwards because it is only known per request.
        final RMPolicyResource resource = this.context.getResource(RMPolicyResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Deprecated
    @Path("/transitions/{id}/oozie-export")
    public OozieExportResource oozieExport(@PathParam(TRANSITION_ID) Long transitionId) {
        final OozieExportResource resource = this.context.getResource(OozieExportResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/transitions/{id}/hive-sre")
    public HiveSreResource hiveSreResource(@PathParam(TRANSITION_ID) Long transitionId) {
        final HiveSreResource resource = this.context.getResource(HiveSreResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }
}

/*
 * Routes requests for a plan's metadata to two nested resources: Hive tables and metadata
 * mappings. Each locator asks the JAX-RS ResourceContext for a resource instance, copies this
 * instance's planId into it, and returns it. Both context and planId must be set before either
 * path is resolved.
 */
package com.wellerix.migration.cma.master.core.metadata;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.metadata.hive.PlanHiveTableResource;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class MetadataResource {

    @Setter
    private ResourceContext context;

    @Setter
    private Long planId;

    @Path("/hive-tables")
    public PlanHiveTableResource planHiveTableMetadataResource() {
        // The child is not told the plan any other way, so the setter must run before the child is
        // returned and its handler is dispatched.
        final PlanHiveTableResource resource = context.getResource(PlanHiveTableResource.class);
        resource.setPlanId(planId);
        return resource;
    }

    @Path("/mapping")
    public MetadataMappingResource metadataMappingResource() {
        final MetadataMappingResource resource = context.getResource(MetadataMappingResource.class);
        resource.setPlanId(planId);
        return resource;
    }

}

/*
 * Exposes CMA instances over JAX-RS under /instances, only to callers holding ROLE_CMA_MIGRATOR.
 * Each call delegates to CmaInstanceService and maps the returned entities to views.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import java.util.List;

@Tag(name = "CMA")
@Path("/instances")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class CmaInstanceResource {

    private final CmaInstanceService cmaInstanceService;

    public CmaInstanceResource(CmaInstanceService cmaInstanceService) {
        this.cmaInstanceService = cmaInstanceService;
    }
    
    @GET
    public List<CmaInstanceView> getCmaInstances() {
        return CmaInstanceMapper.toCmaInstanceViews(cmaInstanceService.getCmaInstances());
    }

    /**
     * Stores the managed server's credentials and returns this instance's own view. On a master
     * instance the service throws ValidationException.
     */
    @POST
    @Path("/managed-server")
    public CmaInstanceView setManagedServer(ManagedServerView managedServerView) {
        return CmaInstanceMapper.toCmaInstanceView(cmaInstanceService.setManagedServer(managedServerView)) ;
    }
}

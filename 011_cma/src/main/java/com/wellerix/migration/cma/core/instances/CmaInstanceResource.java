/*
 * Exposes CMA instances over JAX-RS under /instances: a GET lists every stored instance, and a
 * POST to /managed-server records the server this instance manages. Each call goes to
 * CmaInstanceService, and CmaInstanceMapper turns the returned entities into views.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import java.util.List;

@Tag(name = "CMA")
@Path("/instances")
@RestResource
public class CmaInstanceResource {

    private final CmaInstanceService cmaInstanceService;

    public CmaInstanceResource(CmaInstanceService cmaInstanceService) {
        this.cmaInstanceService = cmaInstanceService;
    }

    @GET
    public List<CmaInstanceView> getCmaInstances() {
        return CmaInstanceMapper.toCmaInstanceViews(cmaInstanceService.getCmaInstances());
    }

    @POST
    @Path("/managed-server")
    public CmaInstanceView setManagedServer(ManagedServerView managedServerView){
        return CmaInstanceMapper.toCmaInstanceView(cmaInstanceService.setManagedServer(managedServerView));
    }
}

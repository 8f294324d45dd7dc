/*
 * Exposes the SSL settings over REST at /server/ssl to callers with the CMA admin role, handing
 * each read and update straight to SSLService.
 */
package com.wellerix.migration.cma.master.server.security.ssl;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

@Tag(name = "CMA")
@Path("/server/ssl")
@RestResource
@RolesAllowed("ROLE_CMA_ADMIN")
public class SSLResource {

    private final SSLService sslService;

    public SSLResource(SSLService sslService) {
        this.sslService = sslService;
    }

    @GET
    public SSLConfigView getSSLConfig() {
        return sslService.getSSLConfigView();
    }

    /**
     * The body is validated before the call, and the response is the view the service holds after
     * the update, not the submitted body.
     */
    @POST
    public SSLConfigView updateSslConfig(@Valid SSLConfigView sslConfigView) {
        return sslService.updateSSLConfig(sslConfigView);
    }
}

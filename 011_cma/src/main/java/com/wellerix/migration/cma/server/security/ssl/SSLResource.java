/*
 * REST endpoint at /server/ssl that hands SSL configuration reads and updates to SSLService and
 * returns the resulting view.
 */
package com.wellerix.migration.cma.server.security.ssl;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

@Tag(name = "CMA")
@Path("/server/ssl")
@RestResource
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
     * The reply is the view after the update, or the current view unchanged when the posted data
     * matches.
     */
    @POST
    public SSLConfigView updateSslConfig(SSLConfigView sslConfigView) {
        return sslService.updateSSLConfig(sslConfigView);
    }
}

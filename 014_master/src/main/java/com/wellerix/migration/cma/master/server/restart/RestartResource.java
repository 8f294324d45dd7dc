/*
 * Exposes POST /server/restart to callers with ROLE_CMA_ADMIN only and hands the whole restart to
 * RestartService.
 */
package com.wellerix.migration.cma.master.server.restart;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This resource is used for restarting the server
 */
@Tag(name = "CMA")
@Path("/server/restart")
@RestResource
@RolesAllowed("ROLE_CMA_ADMIN")
public class RestartResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestartResource.class);

    private final RestartService restartService;

    public RestartResource(RestartService restartService) {
        this.restartService = restartService;
    }

    /**
     * Declared void, so JAX-RS answers 204 No Content if the service call returns normally.
     */
    @POST
    public void restartServer() {
        restartService.restartServer();
    }

}

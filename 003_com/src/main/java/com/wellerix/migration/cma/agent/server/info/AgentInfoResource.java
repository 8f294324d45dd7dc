package com.wellerix.migration.cma.agent.server.info;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Resource class to handle CMA Agent related information.
 * <p>
 * This resource provides an endpoint to retrieve application information such as name, short name,
 * and version. It is intended for use by authenticated users with the ROLE_CMA_ADMIN role.
 */
@Slf4j
@RestResource
@Tag(name = "CMA Agent")
@AllArgsConstructor
@RolesAllowed("ROLE_CMA_ADMIN")
@Path("/info")
public class AgentInfoResource {
    private final AgentInfoService infoService;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AgentInfoView info() {
        LOGGER.info("Retrieving CMA Agent info");
        // Name and short name are constants; the version was resolved once at startup in
        // AgentInfoService.
        return AgentInfoView.builder()
                .appName(infoService.getAppName())
                .appShortName(infoService.getAppShortName())
                .appVersion(infoService.getAppVersion())
                .build();
    }
}

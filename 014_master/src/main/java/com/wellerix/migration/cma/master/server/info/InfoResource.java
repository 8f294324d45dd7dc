/*
 * Answers GET /info with JSON holding the application name, short name and version, read from the
 * info service on each request. The version is whatever that service settled on at startup and may
 * be unknown.
 */
package com.wellerix.migration.cma.master.server.info;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

@Tag(name = "CMA")
@Path("/info")
@RestResource
public class InfoResource {

    private final InfoServiceImpl infoService;

    public InfoResource(InfoServiceImpl infoService) {
        this.infoService = infoService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public InfoView info() {
        return InfoView.builder()
                .appName(infoService.getAppName())
                .appShortName(infoService.getAppShortName())
                .appVersion(infoService.getAppVersion())
                .build();
    }
}

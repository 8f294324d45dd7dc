/*
 * Serves a GET endpoint at /info that returns the application's name, short name and version as
 * JSON, reading each value from InfoServiceImpl and packing them into an InfoView built by its
 * builder.
 */
package com.wellerix.migration.am2cm.server.info;

import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@RestResource
@Path("/info")
@Tag(name = "AM2CM")
public class InfoResource
{
    private final InfoServiceImpl infoService;

    public InfoResource(InfoServiceImpl infoService)
    {
        this.infoService = infoService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public InfoView info()
    {
        return InfoView.builder()
                .appName(infoService.getAppName())
                .appShortName(infoService.getAppShortName())
                .appVersion(infoService.getAppVersion())
                .build();
    }
}
